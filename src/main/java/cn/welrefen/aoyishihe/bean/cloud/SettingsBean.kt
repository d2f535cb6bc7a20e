/*
 * Parses app settings: an optional splash image and a list of keywords.
 */
package cn.welrefen.aoyishihe.bean.cloud

class SettingsBean : BaseBean() {
    var app_splash_image: String? = null
    var app_keywords: List<String> = listOf()
}
