/*
 * Drives the password reset flow with two independent requests, sending an SMS code and resetting
 * the password. Each goes through rxHttpSubscribe and posts either the server reply or an error
 * bean to its own LiveData.
 */
package cn.welrefen.aoyishihe.ui.account.vm

import android.arch.lifecycle.MutableLiveData

import cn.welrefen.aoyishihe.arch.BaseViewModel
import cn.welrefen.aoyishihe.bean.cloud.BaseBean
import cn.welrefen.aoyishihe.network.client.RetrofitClient
import cn.welrefen.aoyishihe.rx.rxHttpSubscribe

import io.reactivex.functions.Consumer

class ForgetPasswordViewModel : BaseViewModel() {

    val passwordData = MutableLiveData<BaseBean>()

    val verifyCodeData = MutableLiveData<BaseBean>()

    /**
     * Success and failure land in the same field, so observers must inspect the posted bean to
     * tell them apart.
     */
    fun resetPassword(type: String, account: String, callCode: String?, smsCode: String?) {
        rxHttpSubscribe(this, RetrofitClient.serverApi.resetPassword(type, account, callCode, smsCode),
                Consumer { passwordData.postValue(it) },
                Consumer { passwordData.postValue(getErrorBean(it, BaseBean::class.java)) })
    }

    fun getVerifyCode(telephone: String, regionCode: String?) {
        rxHttpSubscribe(this, RetrofitClient.serverApi.sendSMS(telephone, regionCode),
                Consumer { verifyCodeData.postValue(it) },
                Consumer { verifyCodeData.postValue(getErrorBean(it, BaseBean::class.java)) })
    }
}
