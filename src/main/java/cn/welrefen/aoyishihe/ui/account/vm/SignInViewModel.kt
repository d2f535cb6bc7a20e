/*
 * Handles sign-in and the settings base fetch. login sends the credentials, an optional region
 * code and an optional social provider and uid. On success it stores the token, marks the app
 * logged in and saves the account locally before posting the result. On failure it clears the
 * login flag.
 */
package cn.welrefen.aoyishihe.ui.account.vm

import android.arch.lifecycle.MutableLiveData

import cn.welrefen.aoyishihe.arch.BaseViewModel
import cn.welrefen.aoyishihe.bean.cloud.LoginBean
import cn.welrefen.aoyishihe.bean.cloud.SettingsBaseBean
import cn.welrefen.aoyishihe.database.DBHelper
import cn.welrefen.aoyishihe.network.client.RetrofitClient
import cn.welrefen.aoyishihe.rx.rxHttpSubscribe
import cn.welrefen.aoyishihe.utils.preferences.AppPreferences

import io.reactivex.functions.Consumer

class SignInViewModel : BaseViewModel() {

    val loginData: MutableLiveData<LoginBean> = MutableLiveData()

    val settingsBaseData = MutableLiveData<SettingsBaseBean>()



    /**
     * 登录
     */
    fun login(account: String, password: String, regionCode: String?, socialProvider: String?, socialUid: String?) {

        rxHttpSubscribe(this, RetrofitClient.serverApi.login(account, password, regionCode, socialProvider, socialUid),
                Consumer {
                    // Token and flag are written before posting, so an observer reacting to
                    // loginData already sees the stored session.
                    AppPreferences.instance.token = it.access_token
                    AppPreferences.instance.isLogin = true
                    DBHelper.saveAccount(it, password)
                    loginData.postValue(it)
                },
                Consumer {
                    // Any failure marks the user logged out, whatever state existed before.
                    AppPreferences.instance.isLogin = false
                    loginData.postValue(getErrorBean(it, LoginBean::class.java))
                })
    }


    fun getSettingsBase() {

        rxHttpSubscribe(this, RetrofitClient.serverApi.getSettingsBase(),
                Consumer { settingsBaseData.postValue(it) },
                Consumer { settingsBaseData.postValue(getErrorBean(it, SettingsBaseBean::class.java)) })
    }

}
