package cn.welrefen.aoyishihe.bean.cloud

/**
 * Field names match the card form keys, so they are kept in snake_case.
 */
data class StripeCardBean(
        var number: String,   // 卡号
        var exp_month: String, // 月
        var exp_year: String, // 年
        var cvc: String,      // CVC码
        var save_card: Boolean// 是否保存卡片
)
