/*
 * Parses taken coupons as a list that reuses CouponBean.CouponsBean.
 */
package cn.welrefen.aoyishihe.bean.cloud

class TakeCouponBean : BaseBean() {
    var data: List<CouponBean.CouponsBean> = listOf()
}
