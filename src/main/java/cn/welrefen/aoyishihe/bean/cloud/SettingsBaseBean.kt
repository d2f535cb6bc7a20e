package cn.welrefen.aoyishihe.bean.cloud

class SettingsBaseBean : BaseBean() {
    var default_currency: String = ""
}
