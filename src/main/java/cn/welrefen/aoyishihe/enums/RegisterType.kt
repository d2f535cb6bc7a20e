/*
 * Registration channels, each with a lowercase string type code.
 */
package cn.welrefen.aoyishihe.enums

enum class RegisterType(val type : String) {
    TELEPHONE("telephone"),
    EMAIL("email")
}
