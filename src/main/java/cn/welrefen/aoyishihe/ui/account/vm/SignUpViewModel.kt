/*
 * Backs the registration flow. getVerifyCode sends an SMS code, register creates the account and
 * getSettingsBase loads settings data, and each posts to its own LiveData. Only a successful
 * register changes local state, saving the account, the login flag and the token.
 */
package cn.welrefen.aoyishihe.ui.account.vm

import android.arch.lifecycle.MutableLiveData

import cn.welrefen.aoyishihe.arch.BaseViewModel
import cn.welrefen.aoyishihe.bean.cloud.BaseBean
import cn.welrefen.aoyishihe.bean.cloud.LoginBean
import cn.welrefen.aoyishihe.bean.cloud.SettingsBaseBean
import cn.welrefen.aoyishihe.database.DBHelper
import cn.welrefen.aoyishihe.network.client.RetrofitClient
import cn.welrefen.aoyishihe.rx.rxHttpSubscribe
import cn.welrefen.aoyishihe.utils.preferences.AppPreferences

import io.reactivex.functions.Consumer

class SignUpViewModel : BaseViewModel() {

    val verifyCodeData = MutableLiveData<BaseBean>()

    val registerData = MutableLiveData<LoginBean>()

    val settingsBaseData = MutableLiveData<SettingsBaseBean>()

    /**
     * The SMS result arrives on verifyCodeData, separate from registerData.
     */
    fun getVerifyCode(telephone: String, regionCode: String?) {
        rxHttpSubscribe(this, RetrofitClient.serverApi.sendSMS(telephone, regionCode),
                Consumer { verifyCodeData.postValue(it) },
                Consumer { verifyCodeData.postValue(getErrorBean(it, BaseBean::class.java)) })
    }

    /**
     * Names, region, code and social fields are nullable and passed through as given. The password
     * is sent together with confirmPassword and is also kept for the local account record.
     */
    fun register(firstName: String?, lastName: String?, type: String, account: String, regionCode: String?,
                 verifyCode: String?, password: String, confirmPassword: String, subscribeNews: Boolean, socialProvider: String?, socialUid: String?) {
        rxHttpSubscribe(this, RetrofitClient.serverApi.register(firstName, lastName, type, account, regionCode,
                verifyCode, password, confirmPassword, subscribeNews, socialProvider, socialUid),
                Consumer {
                    // Unlike sign-in, the account is saved before the flag and token are written.
                    DBHelper.saveAccount(it, password)
                    AppPreferences.instance.isLogin = true
                    AppPreferences.instance.token = it.access_token
                    registerData.postValue(it)
                },
                Consumer {
                    // Failure leaves the login flag and token untouched.
                    registerData.postValue(getErrorBean(it, LoginBean::class.java))
                })
    }

    fun getSettingsBase() {

        rxHttpSubscribe(this, RetrofitClient.serverApi.getSettingsBase(),
                Consumer { settingsBaseData.postValue(it) },
                Consumer { settingsBaseData.postValue(getErrorBean(it, SettingsBaseBean::class.java)) })
    }
}
