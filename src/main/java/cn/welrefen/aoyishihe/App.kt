/*
 * Keeps the running Application in instance during onCreate, before LogUtil is set up with
 * AppConfig.debug; reading instance before onCreate throws.
 */
package cn.welrefen.aoyishihe

import android.app.Application
import cn.welrefen.aoyishihe.utils.LogUtil

class App : Application() {

    companion object {
        lateinit var instance: App
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        LogUtil.init(AppConfig.debug)
    }
}
