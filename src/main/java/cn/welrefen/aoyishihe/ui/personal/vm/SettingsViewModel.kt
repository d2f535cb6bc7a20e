/*
 * Requests a token from the server and hands it to observers through tokenData. Both the success
 * path and the error path post a TokenBean stamped with the caller's oldToken, so observers
 * receive one type either way.
 */
package cn.welrefen.aoyishihe.ui.personal.vm

import android.arch.lifecycle.MutableLiveData
import cn.welrefen.aoyishihe.arch.BaseViewModel
import cn.welrefen.aoyishihe.bean.cloud.TokenBean
import cn.welrefen.aoyishihe.network.client.RetrofitClient
import cn.welrefen.aoyishihe.rx.rxHttpSubscribe
import io.reactivex.functions.Consumer

class SettingsViewModel : BaseViewModel() {

    val tokenData = MutableLiveData<TokenBean>()

    fun getToken(oldToken:String) {

        rxHttpSubscribe(this,
            RetrofitClient.serverApi.getToken(),
            Consumer {
                it.oldToken = oldToken
                tokenData.postValue(it)
            }, Consumer {
                val tokenBean = getErrorBean(it, TokenBean::class.java)
                tokenBean.oldToken = oldToken
                tokenData.postValue(tokenBean)
            })

    }

}
