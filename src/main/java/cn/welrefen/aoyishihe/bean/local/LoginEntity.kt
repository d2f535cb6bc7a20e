/*
 * Immutable record of a logged-in account: nickname, optional avatar, uid and type.
 */
package cn.welrefen.aoyishihe.bean.local

data class LoginEntity(
        val nickname: String,
        val avatar: String?,
        val uid: String,
        val type: String
)
