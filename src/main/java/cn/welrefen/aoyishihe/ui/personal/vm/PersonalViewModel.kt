/*
 * Uploads a profile image and fetches user info. Each request posts its LoginBean result, or the
 * error bean that getErrorBean builds, to a separate LiveData field, so one request's reply never
 * overwrites the other's.
 */
package cn.welrefen.aoyishihe.ui.personal.vm

import android.arch.lifecycle.MutableLiveData

import cn.welrefen.aoyishihe.arch.BaseViewModel
import cn.welrefen.aoyishihe.bean.cloud.LoginBean
import cn.welrefen.aoyishihe.network.client.RetrofitClient
import cn.welrefen.aoyishihe.rx.rxHttpSubscribe

import io.reactivex.functions.Consumer

import java.io.File

import okhttp3.MediaType
import okhttp3.RequestBody

class PersonalViewModel: BaseViewModel() {

    val userInfoData: MutableLiveData<LoginBean> = MutableLiveData()

    fun uploadAvatar(imageFile: File) {
        // The whole image file becomes a single request body tagged with the multipart/form-data
        // media type.
        val body = RequestBody.create(MediaType.parse("multipart/form-data"), imageFile)
        rxHttpSubscribe(
            this,
            RetrofitClient.serverApi.uploadAvatar(body),
            Consumer {
                uploadAvatarData.postValue(it)
            },
            Consumer {
                uploadAvatarData.postValue(getErrorBean(it, LoginBean::class.java))
            }
        )
    }
    /**
     * This field is declared after uploadAvatar, but every property initializer runs during
     * construction, so it is already set whenever the method uses it.
     */
    val uploadAvatarData: MutableLiveData<LoginBean> = MutableLiveData()

    fun getUserInfo() {
        rxHttpSubscribe(
            this,
            RetrofitClient.serverApi.getUserInfo(),
            Consumer {
                userInfoData.postValue(it)
            },
            Consumer {
                userInfoData.postValue(getErrorBean(it, LoginBean::class.java))
            }
        )
    }
}
