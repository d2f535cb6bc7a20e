/*
 * Runs the splash screen. It makes sure a token is stored and clears login data when logged out,
 * then waits two seconds before asking WelcomeViewModel for settings. A successful reply shows the
 * splash image for two more seconds before base settings are requested. Any base-settings reply
 * opens MainActivity and finishes this screen, and the bean is kept in StaticData only on success.
 */
package cn.welrefen.aoyishihe.ui.welcome

import android.arch.lifecycle.Observer
import android.widget.ImageView

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.StaticData
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.database.DBHelper
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.ui.main.MainActivity
import cn.welrefen.aoyishihe.utils.TokenUtil
import cn.welrefen.aoyishihe.utils.preferences.AppPreferences
import cn.welrefen.aoyishihe.utils.toastShort

import com.bumptech.glide.Glide

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class WelcomeActivity : ArchActivity<WelcomeViewModel>() {
    /**
     * The timer reads this in seconds; imageStandByDuration is in milliseconds for postDelayed.
     */
    private val standByDuration = 2L
    internal val imageStandByDuration = 2000L


    override fun initView() {
        immersiveStyle()

        if (AppPreferences.instance.token.isEmpty()) {
            AppPreferences.instance.token = TokenUtil.generateToken()
        }

        // 未登录时清除数据库中的登录信息
        if (!isLogin()) {
            DBHelper.room.accountDao().clearLogin()
        }

        // The timer runs on the io scheduler, and its callback moves to the main thread before it
        // starts the settings request.
        val disposable = Observable
                .timer(standByDuration, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    getSplashImage()
                })

        subscribeEvent(disposable)


        viewModel.getSettingsData().observe(this, Observer {
            if (it!!.errorCode == HttpCode.SUCCESS.code) {
                Glide.with(this).load(it.app_splash_image).into(findViewById<ImageView>(R.id.welcome_img_splash))
                // The runnable runs on the main thread after 2000 ms.
                findViewById<ImageView>(R.id.welcome_img_splash).postDelayed({ getSettingsBaseData() }, imageStandByDuration)
            } else {
                toastShort(it.message)
                // An APP_UPDATE error stops here: base settings are never requested, so this
                // screen is never left.
                if (it.errorCode != HttpCode.APP_UPDATE.code) {
                    getSettingsBaseData()
                }
            }
        })

        viewModel.getSettingsBaseData().observe(this, Observer {
            if (it!!.errorCode == HttpCode.SUCCESS.code) {
                gotoMain()
                StaticData.settingsBaseBean = it
            } else {
                gotoMain()
            }
        })


    }

    private fun getSplashImage() {
        viewModel.getSettings()
    }

    internal fun getSettingsBaseData() {
        viewModel.getSettingsBase()
    }

    private fun gotoMain() {
        launchActivity(MainActivity::class.java)
        finish()
    }

    override fun setContentLayout() = R.layout.activity_welcome

}
