/*
 * Changes the account password on the server and, on success, updates local state before telling
 * observers through changePasswordData. A failure posts the LoginBean that getErrorBean builds
 * instead.
 */
package cn.welrefen.aoyishihe.ui.personal.vm

import android.arch.lifecycle.MutableLiveData

import cn.welrefen.aoyishihe.arch.BaseViewModel
import cn.welrefen.aoyishihe.bean.cloud.LoginBean
import cn.welrefen.aoyishihe.database.DBHelper
import cn.welrefen.aoyishihe.network.client.RetrofitClient
import cn.welrefen.aoyishihe.rx.rxHttpSubscribe
import cn.welrefen.aoyishihe.utils.preferences.AppPreferences

import io.reactivex.functions.Consumer

class ChangePasswordViewModel: BaseViewModel() {

    val changePasswordData: MutableLiveData<LoginBean> = MutableLiveData()

    fun changePassword(oldPassword: String, newPassword: String, confirmPassword: String) {
        rxHttpSubscribe(
            this,
            RetrofitClient.serverApi.changePassword(oldPassword, newPassword, confirmPassword),
            Consumer {
                // Saving with newPassword and replacing the stored token both happen before the
                // post, so an observer already sees the updated local state when it is notified.
                DBHelper.saveAccount(it, newPassword)
                AppPreferences.instance.token = it.access_token
                changePasswordData.postValue(it)
            },
            Consumer {
                changePasswordData.postValue(getErrorBean(it, LoginBean::class.java))
            }
        )
    }
}
