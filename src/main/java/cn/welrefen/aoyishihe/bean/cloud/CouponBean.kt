package cn.welrefen.aoyishihe.bean.cloud

class CouponBean : BaseBean() {
    var coupons: List<CouponsBean> = listOf()

    class CouponsBean {
        var coupon_id: Int = 0
        var code: String = ""
        var name: String = ""
        /**
         * CouponType: "P" for a percentage off, "F" for a fixed amount.
         */
        var type: String = ""
        // Whole numbers only; discount_format carries the text to display.
        var discount: Int = 0
        var discount_format: String = ""
        var total_format: String = ""
        var date_start: String = ""
        var date_end: String = ""
    }
}
