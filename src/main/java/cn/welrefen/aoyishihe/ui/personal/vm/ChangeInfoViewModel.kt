/*
 * Sends profile edits and loads the settings base for the account-details screen, and each request
 * delivers its result to its own observable LiveData field. Both methods pass a server call, a
 * success consumer and a failure consumer to rxHttpSubscribe. On failure they post the bean that
 * getErrorBean builds from the throwable, so an observer of a field receives a bean on either
 * outcome.
 */
package cn.welrefen.aoyishihe.ui.personal.vm

import android.arch.lifecycle.MutableLiveData

import cn.welrefen.aoyishihe.arch.BaseViewModel
import cn.welrefen.aoyishihe.bean.cloud.LoginBean
import cn.welrefen.aoyishihe.bean.cloud.SettingsBaseBean
import cn.welrefen.aoyishihe.database.DBHelper
import cn.welrefen.aoyishihe.network.client.RetrofitClient
import cn.welrefen.aoyishihe.rx.rxHttpSubscribe

import io.reactivex.functions.Consumer

class ChangeInfoViewModel: BaseViewModel() {

    val changeInfoData: MutableLiveData<LoginBean> = MutableLiveData()
    val settingsBaseData: MutableLiveData<SettingsBaseBean> = MutableLiveData()

    fun changeInfo(
        firstName: String,
        lastName: String?,
        email: String,
        telephone: String,
        callingCode: String?,
        newsLetter: Int
    ) {
        rxHttpSubscribe(
            this,
            RetrofitClient.serverApi.changeUserInfo(
                firstName,
                lastName,
                email,
                telephone,
                callingCode,
                newsLetter
            ),
            Consumer {
                // The returned account is handed to DBHelper before it is posted, so any observer
                // reacting to changeInfoData runs only after the save call has returned.
                DBHelper.saveAccount(it)
                changeInfoData.postValue(it)
            },
            Consumer {
                changeInfoData.postValue(getErrorBean(it, LoginBean::class.java))
            }
        )
    }

    fun getSettingsBase() {
        rxHttpSubscribe(
            this,
            RetrofitClient.serverApi.getSettingsBase(),
            Consumer {
                settingsBaseData.postValue(it)
            },
            Consumer {
                settingsBaseData.postValue(getErrorBean(it, SettingsBaseBean::class.java))
            }
        )
    }
}
