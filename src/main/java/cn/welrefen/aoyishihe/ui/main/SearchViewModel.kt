/*
 * Fetches the app settings from the server and publishes the outcome in keywordsData. Success
 * posts the server bean. Failure posts a SettingsBean built by getErrorBean from the error, so
 * observers always receive a bean whose errorCode they can check.
 */
package cn.welrefen.aoyishihe.ui.main

import android.arch.lifecycle.MutableLiveData
import cn.welrefen.aoyishihe.arch.BaseViewModel
import cn.welrefen.aoyishihe.bean.cloud.SettingsBean
import cn.welrefen.aoyishihe.network.client.RetrofitClient
import cn.welrefen.aoyishihe.rx.rxHttpSubscribe
import io.reactivex.functions.Consumer

class SearchViewModel : BaseViewModel() {

    val keywordsData = MutableLiveData<SettingsBean>()

    fun getKeywords() {

        rxHttpSubscribe(this,
            RetrofitClient.serverApi.getSettings(),
            Consumer { keywordsData.postValue(it) },
            Consumer { keywordsData.postValue(getErrorBean(it, SettingsBean::class.java)) })
    }

}
