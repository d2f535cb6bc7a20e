/*
 * Sends one checkout change, given as a type and a value, through updateCheckout and posts the
 * returned CheckoutBean, or an error bean from getErrorBean on failure, to checkoutData for the
 * screen to observe.
 */
package cn.welrefen.aoyishihe.ui.cart.vm

import android.arch.lifecycle.MutableLiveData

import cn.welrefen.aoyishihe.arch.BaseViewModel
import cn.welrefen.aoyishihe.bean.cloud.CheckoutBean
import cn.welrefen.aoyishihe.network.client.RetrofitClient
import cn.welrefen.aoyishihe.rx.rxHttpSubscribe

import io.reactivex.functions.Consumer

class CommentViewModel : BaseViewModel() {

    val checkoutData = MutableLiveData<CheckoutBean>()

    fun updateCheckout(type: String, value: String) {
        rxHttpSubscribe(this, RetrofitClient.serverApi.updateCheckout(type, value),
                Consumer { checkoutData.postValue(it) },
                Consumer { checkoutData.postValue(getErrorBean(it, CheckoutBean::class.java)) })
    }

}
