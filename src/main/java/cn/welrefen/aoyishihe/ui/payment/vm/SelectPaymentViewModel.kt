/*
 * Sends the chosen checkout type and payment code to the server and publishes the refreshed
 * checkout to observers.
 */
package cn.welrefen.aoyishihe.ui.payment.vm

import android.arch.lifecycle.MutableLiveData
import cn.welrefen.aoyishihe.arch.BaseViewModel
import cn.welrefen.aoyishihe.bean.cloud.CheckoutBean
import cn.welrefen.aoyishihe.network.client.RetrofitClient
import cn.welrefen.aoyishihe.rx.rxHttpSubscribe
import io.reactivex.functions.Consumer

class SelectPaymentViewModel : BaseViewModel() {
    val checkoutData: MutableLiveData<CheckoutBean> = MutableLiveData()
    fun updateCheckout(type: String, paymentCode: String) {
        // Success and failure both post to checkoutData, and getErrorBean turns a failure into a
        // CheckoutBean. Observers therefore inspect the bean itself, since there is no separate
        // error stream.
        rxHttpSubscribe(
                this,
                RetrofitClient.serverApi.updateCheckout(type, paymentCode),
                Consumer { checkoutData.postValue(it) },
                Consumer { checkoutData.postValue(getErrorBean(it, CheckoutBean::class.java)) }
        )
    }
}
