/*
 * Holds the preferences file name and the key strings that AppPreferences reads and writes.
 */
package cn.welrefen.aoyishihe.utils.preferences

/**
 * 存放键值对的键值
 */
object PreferencesKey {
    /**
     * Renaming the file or any key leaves values saved under the old name unread.
     */
    const val preferencesName = "Account"

    const val keyToken = "Token"
    const val keyLanguage = "Language"
    const val keyCurrency = "Currency"
    const val keyAppLanguageCode = "LanguageCode"
    const val keyAppLanguageCountry = "LanguageCountry"
    const val keyIsLogin = "IsLogin"
}
