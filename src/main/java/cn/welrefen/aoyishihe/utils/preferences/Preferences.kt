/*
 * Base class that gives subclasses typed get and set helpers over the SharedPreferences a subclass
 * returns from getPreference. Each helper calls getPreference again, and setters write through a
 * fresh editor that commits one key at a time.
 */
package cn.welrefen.aoyishihe.utils.preferences

import android.content.SharedPreferences

abstract class Preferences {
    abstract fun getPreference() : SharedPreferences

    protected fun getInt(key: String, defaultValue: Int) : Int {
        return getPreference().getInt(key, defaultValue)
    }

    protected fun setInt(key: String, value: Int) {
        // commit writes synchronously on the calling thread, and its success result is ignored.
        getPreference().edit().putInt(key, value).commit()
    }

    protected fun getLong(key: String, defaultValue: Long) : Long {
        return getPreference().getLong(key, defaultValue)
    }

    protected fun setLong(key: String, value: Long) {
        getPreference().edit().putLong(key, value).commit()
    }

    protected fun getString(key: String, defaultValue: String) : String {
        // The default is returned when the key is absent. setString only stores non-null strings,
        // so a null result is not expected, and !! throws if one occurs.
        return getPreference().getString(key, defaultValue)!!
    }

    protected fun setString(key: String, value: String) {
        getPreference().edit().putString(key, value).commit()
    }

    protected fun getBoolean(key: String, defaultValue: Boolean) : Boolean {
        return getPreference().getBoolean(key, defaultValue)
    }

    protected fun setBoolean(key: String, value: Boolean) {
        getPreference().edit().putBoolean(key, value).commit()
    }
}
