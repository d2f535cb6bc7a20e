/*
 * Parses base settings: the default currency and the calling codes. StaticData keeps one of these
 * for the life of the process.
 */
package cn.welrefen.aoyishihe.bean.cloud

class SettingsBaseBean : BaseBean() {
    var default_currency: String = ""
    var calling_codes: List<CallingCodesBean> = listOf()

    class CallingCodesBean {
        var name: String = ""
        var code: String = ""
    }
}
