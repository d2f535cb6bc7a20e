/*
 * Fetches settings and base settings and publishes each reply through its own LiveData. Failures
 * become a bean of the same type via getErrorBean, so observers tell success from failure by
 * errorCode.
 */
package cn.welrefen.aoyishihe.ui.welcome

import android.arch.lifecycle.MutableLiveData

import cn.welrefen.aoyishihe.arch.BaseViewModel
import cn.welrefen.aoyishihe.bean.cloud.SettingsBaseBean
import cn.welrefen.aoyishihe.bean.cloud.SettingsBean
import cn.welrefen.aoyishihe.network.client.RetrofitClient
import cn.welrefen.aoyishihe.rx.rxHttpSubscribe

import io.reactivex.functions.Consumer

class WelcomeViewModel : BaseViewModel() {

    private val settingsData = MutableLiveData<SettingsBean>()
    private val settingsBaseData = MutableLiveData<SettingsBaseBean>()

    fun getSettingsData() = settingsData
    fun getSettingsBaseData() = settingsBaseData

    fun getSettings() {
        rxHttpSubscribe(this, RetrofitClient.serverApi.getSettings(), Consumer {
                    // postValue may be called off the main thread; if several posts land before it
                    // runs, only the last one is delivered.
                    settingsData.postValue(it)
                }, Consumer {
                    settingsData.postValue(getErrorBean(it, SettingsBean::class.java))
                })
    }

    fun getSettingsBase() {
        rxHttpSubscribe(this, RetrofitClient.serverApi.getSettingsBase(), Consumer {
                    settingsBaseData.postValue(it)
                }, Consumer {
                    settingsBaseData.postValue(getErrorBean(it, SettingsBaseBean::class.java))
                })
    }

}
