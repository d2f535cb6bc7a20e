/*
 * Exposes account and locale settings as properties backed by a private SharedPreferences file,
 * using the typed helpers in Preferences. Every getter reads the store again and every setter
 * writes at once, so this object caches no values. A single shared instance is created lazily
 * through instance.
 */
package cn.welrefen.aoyishihe.utils.preferences

import android.content.Context
import android.content.SharedPreferences
import cn.welrefen.aoyishihe.App
import cn.welrefen.aoyishihe.StaticData

/**
 * # 存放键值对数据
 */
class AppPreferences : Preferences() {
    companion object {
        private var sharedInstance : AppPreferences? = null
        /**
         * Creates the object on first access and returns that same object on later calls.
         */
        val instance : AppPreferences
            get() {
            if (sharedInstance == null) {
                return AppPreferences().also { sharedInstance = it }
            }
            return sharedInstance!!
        }
    }

    /**
     * Each read or write fetches the preferences again through App.instance, under the file name
     * from PreferencesKey.
     */
    override fun getPreference(): SharedPreferences {
        return App.instance.getSharedPreferences(PreferencesKey.preferencesName, Context.MODE_PRIVATE)
    }

    /**
     * An empty string is returned when no token has been stored; the same applies to the other
     * string settings without their own default.
     */
    var token: String
        get() = getString(PreferencesKey.keyToken , "")
        set(token) = setString(PreferencesKey.keyToken, token)

    var language: String
        get() = getString(PreferencesKey.keyLanguage , "")
        set(language) = setString(PreferencesKey.keyLanguage, language)

    var currency: String
        get() {
            // A stored currency takes precedence. Otherwise the default currency from the settings
            // is used, or "CNY" when that is null or blank. The fallback is worked out again on
            // every read.
            val defaultCurrency = if (StaticData.settingsBaseBean.default_currency.isNullOrBlank()) "CNY"
            else StaticData.settingsBaseBean.default_currency
            return getString(PreferencesKey.keyCurrency, defaultCurrency)
        }
        set(currency) = setString(PreferencesKey.keyCurrency, currency)

    var languageCode: String
        get() = getString(PreferencesKey.keyAppLanguageCode , "")
        set(languageCode) = setString(PreferencesKey.keyAppLanguageCode, languageCode)

    var languageCountry: String
        get() = getString(PreferencesKey.keyAppLanguageCountry , "")
        set(languageCountry) = setString(PreferencesKey.keyAppLanguageCountry, languageCountry)

    /**
     * Java callers see these accessors as getIsLogin and setIsLogin. The value reads as false
     * until it is set.
     */
    @get:JvmName("getIsLogin")
    @set:JvmName("setIsLogin")
    var isLogin: Boolean
        get() = getBoolean(PreferencesKey.keyIsLogin, false)
        set(isLogin) = setBoolean(PreferencesKey.keyIsLogin, isLogin)
}
