/*
 * Immutable share payload where only the title is required and the rest may be null.
 */
package cn.welrefen.aoyishihe.bean.local

data class ShareParams(
        val title:String,

        val content:String?,

        val imageUrl:String?,

        val url:String?
)
