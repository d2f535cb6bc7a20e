/*
 * Mutable option row holding a title plus nullable image and value strings.
 */
package cn.welrefen.aoyishihe.bean.local

data class OptionsItemBean(
        var title: String,
        var imageRes: String?,
        var value: String?
)
