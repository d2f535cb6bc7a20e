/*
 * Parses a signed-in customer: profile fields, access_token, and counts of orders by state and of
 * items in the cart. telephone, calling_code, email and avatar may be null.
 */
package cn.welrefen.aoyishihe.bean.cloud

class LoginBean : BaseBean() {
    var customer_id: Int = 0
    var firstname: String = ""
    var lastname: String = ""
    var telephone: String? = null
    var calling_code: String? = null
    var email: String? = null
    var access_token: String = ""
    var avatar: String? = null
    var unpaid_orders: Int = 0
    var paid_orders: Int = 0
    var shipped_orders: Int = 0
    var unreviewed_order_products: Int = 0
    var cart_number: Long = 0
}
