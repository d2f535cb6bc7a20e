/*
 * Pairs a display name with an Int image resource id.
 */
package cn.welrefen.aoyishihe.bean.local

data class TextImageResBean(
    val name:String,
    val imageRes:Int
)
