/*
 * Payment options, each with a label string resource, the code string for that payment type and a
 * logo drawable. Entries with 0 in displayId or icon have no resource id set for it.
 */
package cn.welrefen.aoyishihe.enums

import cn.welrefen.aoyishihe.R

enum class PaymentMethod(val displayId : Int, val code: String, val icon : Int) {

    ALIPAY(R.string.alipay,"alipay", R.drawable.ic_logo_pay_alipay),
    WECHAT(R.string.wechat_pay,"wechat_app", R.drawable.ic_logo_pay_wechat),
    STRIPE(0,"stripe", R.drawable.ic_logo_pay_stripe),
    BANK(0,"bank_transfer", 0),
    PAYPAL(R.string.alipay,"pp_express", R.drawable.ic_logo_pay_paypal),
    UNION(R.string.union,"union_pay", 0),
    DELIVERY(R.string.pay_on_delivery,"cod",0),
    FREE(0,"free_checkout", 0)


}
