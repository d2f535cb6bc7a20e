/*
 * Requests a Stripe payment for an order and publishes the server's reply through stripPayData.
 */
package cn.welrefen.aoyishihe.ui.payment.vm

import android.arch.lifecycle.MutableLiveData
import cn.welrefen.aoyishihe.arch.BaseViewModel
import cn.welrefen.aoyishihe.bean.cloud.BaseBean
import cn.welrefen.aoyishihe.network.client.RetrofitClient
import cn.welrefen.aoyishihe.rx.rxHttpSubscribe
import io.reactivex.functions.Consumer

class StripeViewModel : BaseViewModel() {
    val stripPayData: MutableLiveData<BaseBean> = MutableLiveData()

    /**
     * StripeActivity passes the card JSON with a null source.
     */
    fun stripPay(orderId: Int, source: String?, card: String?, mode: String?) {
        rxHttpSubscribe(
            this,
            RetrofitClient.serverApi.payStripe(orderId, source, card, mode),
            Consumer {
                stripPayData.postValue(it)
            },
            Consumer {
                // getErrorBean wraps errors into a BaseBean, so StripeActivity reads success and
                // failure from one LiveData and tells them apart by error code.
                stripPayData.postValue(getErrorBean(it, BaseBean::class.java))
            }
        )
    }

}
