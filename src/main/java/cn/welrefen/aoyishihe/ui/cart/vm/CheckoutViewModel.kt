/*
 * Loads what the checkout screen needs: the checkout summary, the default address and the result
 * of committing the order. Each method runs one request through rxHttpSubscribe and posts either
 * the response or a getErrorBean error bean of the same type to its own LiveData. Because each
 * request has its own LiveData, the three calls are independent and one result never overwrites
 * another's.
 */
package cn.welrefen.aoyishihe.ui.cart.vm

import android.arch.lifecycle.MutableLiveData

import cn.welrefen.aoyishihe.arch.BaseViewModel
import cn.welrefen.aoyishihe.bean.cloud.AddressBean
import cn.welrefen.aoyishihe.bean.cloud.CheckoutBean
import cn.welrefen.aoyishihe.bean.cloud.PaymentInfo
import cn.welrefen.aoyishihe.network.client.RetrofitClient
import cn.welrefen.aoyishihe.rx.rxHttpSubscribe

import io.reactivex.functions.Consumer

class CheckoutViewModel : BaseViewModel() {
    val checkoutData = MutableLiveData<CheckoutBean>()
    val addressData = MutableLiveData<AddressBean>()
    val commitOrderData = MutableLiveData<PaymentInfo>()

    fun checkout() {
        rxHttpSubscribe(this, RetrofitClient.serverApi.checkout(),
                Consumer { checkoutData.postValue(it) },
                Consumer { checkoutData.postValue(getErrorBean(it, CheckoutBean::class.java)) })
    }

    fun getDefaultAddress() {
        rxHttpSubscribe(this, RetrofitClient.serverApi.getAddress(),
                Consumer { addressData.postValue(it) },
                Consumer { addressData.postValue(getErrorBean(it, AddressBean::class.java)) })
    }

    fun commitOrder() {
        rxHttpSubscribe(this, RetrofitClient.serverApi.commitOrder(),
                Consumer { commitOrderData.postValue(it) },
                Consumer { commitOrderData.postValue(getErrorBean(it, PaymentInfo::class.java)) })
    }
}
