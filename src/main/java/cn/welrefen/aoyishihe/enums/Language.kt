/*
 * Supported languages, each with its locale parts, API code, currency and display title.
 */
package cn.welrefen.aoyishihe.enums

enum class Language(val code: String,val country: String,val apiCode: String, val currency: String,val title: String) {
    CHINESE_SIMPLIFIED("zh","cn","zh-cn","CNY","简体中文"),
    ENGLISH("en","","en-gb","USD","English");
}
