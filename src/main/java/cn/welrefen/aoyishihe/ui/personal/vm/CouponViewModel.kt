/*
 * Loads the user's coupons and sends a checkout update. Each server reply, or the error bean that
 * getErrorBean builds for its type, goes into a separate LiveData field. The two calls share no
 * state, so they can run in any order and their results never mix.
 */
package cn.welrefen.aoyishihe.ui.personal.vm

import android.arch.lifecycle.MutableLiveData

import cn.welrefen.aoyishihe.arch.BaseViewModel
import cn.welrefen.aoyishihe.bean.cloud.CheckoutBean
import cn.welrefen.aoyishihe.bean.cloud.CouponBean
import cn.welrefen.aoyishihe.network.client.RetrofitClient
import cn.welrefen.aoyishihe.rx.rxHttpSubscribe

import io.reactivex.functions.Consumer

class CouponViewModel: BaseViewModel() {

    val couponData: MutableLiveData<CouponBean> = MutableLiveData()
    val checkoutData: MutableLiveData<CheckoutBean> = MutableLiveData()

    fun getAllCoupons() {
        rxHttpSubscribe(
            this,
            RetrofitClient.serverApi.getMyCoupons(),
            Consumer {
                couponData.postValue(it)
            },
            Consumer {
                couponData.postValue(getErrorBean(it, CouponBean::class.java))
            }
        )
    }

    /**
     * Both type and couponCode are forwarded to the server exactly as given, and nothing here
     * checks either value first.
     */
    fun updateCheckout(type: String, couponCode: String) {
        rxHttpSubscribe(
            this,
            RetrofitClient.serverApi.updateCheckout(type, couponCode),
            Consumer {
                checkoutData.postValue(it)
            },
            Consumer {
                checkoutData.postValue(getErrorBean(it, CheckoutBean::class.java))
            }
        )
    }
}
