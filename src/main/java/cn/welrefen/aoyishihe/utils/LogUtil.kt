/*
 * Forwards log calls to the Logger library, optionally under a tag set by Logger.t for that one
 * call. Nothing is printed until init(true) adds an Android adapter. The tagged i and w forms log
 * "NULL" in place of a null message.
 */
package cn.welrefen.aoyishihe.utils

import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger

/**
 * Object name:    LogUtil
 * Description:    Log util
 */
object LogUtil {
    
    /**
     * method: init
     * description: logging is only enabled in debug
     */
    fun init(debug: Boolean) {
        // Each call with true adds another adapter, so calling it twice prints every message
        // twice.
        if (debug) {
            Logger.addLogAdapter(AndroidLogAdapter())
        }
    }
    
    fun d(message: String) {
        Logger.d(message)
    }
    
    /**
     * Unlike the i and w forms, a null message is passed on as it is.
     */
    fun d(tag: String, message: String?) {
        Logger.t(tag).d(message)
    }
    
    fun i(message: String?) {
        if (message != null) {
            Logger.i(message)
        } else {
            Logger.i("NULL")
        }
    }
    
    fun i(tag: String, message: String?) {
        if (message != null) {
            Logger.t(tag).i(message)
        } else {
            Logger.t(tag).i("NULL")
        }
    }
    
    fun w(message: String) {
        Logger.w(message)
    }
    
    fun w(tag: String, message: String?) {
        if (message != null) {
            Logger.t(tag).w(message)
        } else {
            Logger.t(tag).w("NULL")
        }
    }
    
    fun e(message: String) {
        Logger.e(message)
    }
    
    fun e(tag: String, message: String) {
        Logger.t(tag).e(message)
    }
    
    fun wtf(message: String) {
        Logger.wtf(message)
    }
    
    fun wtf(tag: String, message: String) {
        Logger.t(tag).wtf(message)
    }
    
    /**
     * Logger formats the string as indented JSON before printing it.
     */
    fun json(json: String) {
        Logger.json(json)
    }
    
    fun json(tag: String, json: String) {
        Logger.t(tag).json(json)
    }
    
    fun xml(xml: String) {
        Logger.xml(xml)
    }
    
    fun xml(tag: String, xml: String) {
        Logger.t(tag).xml(xml)
    }
    
}
