/*
 * Holds build-time settings: a debug flag, the Global choice and a build number.
 */
package cn.welrefen.aoyishihe

import cn.welrefen.aoyishihe.enums.Global

object AppConfig {
    const val debug = false
    val international = Global.INTERNATIONAL
    const val buildNumber = 1
}
