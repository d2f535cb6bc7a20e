/*
 * Two coupon kinds, each holding a one-letter type string.
 */
package cn.welrefen.aoyishihe.enums

enum class CouponType(val type : String) {
    P("P"),
    F("F")
}
