package cn.welrefen.aoyishihe

import cn.welrefen.aoyishihe.bean.cloud.SettingsBaseBean

/**
 * Data fetched from the server and kept for the life of the process.
 */
object StaticData {
    /**
     * A var so a parsed answer can replace it; until then every field holds its empty default.
     */
    var settingsBaseBean = SettingsBaseBean()
}
