/*
 * Fetches the settings base data on each call and posts it to settingsBaseData for the region
 * screen to observe.
 */
package cn.welrefen.aoyishihe.ui.account.vm

import android.arch.lifecycle.MutableLiveData

import cn.welrefen.aoyishihe.arch.BaseViewModel
import cn.welrefen.aoyishihe.bean.cloud.SettingsBaseBean
import cn.welrefen.aoyishihe.network.client.RetrofitClient
import cn.welrefen.aoyishihe.rx.rxHttpSubscribe

import io.reactivex.functions.Consumer

/**
 * 地区展示
 */
class RegionSelectViewModel : BaseViewModel() {

    val settingsBaseData: MutableLiveData<SettingsBaseBean> = MutableLiveData()


    /**
     * A failed request still posts a SettingsBaseBean, built by getErrorBean from the throwable,
     * so observers get a value either way.
     */
    fun getSettingBaseData() {
        rxHttpSubscribe(this, RetrofitClient.serverApi.getSettingsBase(),
                Consumer { settingsBaseData.postValue(it) },
                Consumer { settingsBaseData.postValue(getErrorBean(it, SettingsBaseBean::class.java)) })
    }
}
