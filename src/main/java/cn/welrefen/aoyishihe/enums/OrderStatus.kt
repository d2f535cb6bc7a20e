/*
 * Order states, each carrying a lowercase string code that matches its name.
 */
package cn.welrefen.aoyishihe.enums

enum class OrderStatus(val code : String) {
    UNPAID("unpaid"),   //待付款
    SHIPPED("shipped"),
    COMPLETED("completed"),
    PAID("paid"),
    CANCELLED("cancelled")
}
