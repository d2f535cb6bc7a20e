/*
 * Loads pages of coupons and claims single coupons by id through rxHttpSubscribe. Listing replies
 * go to takeData and claim replies to resultData. A failure becomes a bean of the matching type
 * through getErrorBean and goes to the same LiveData, so each observer reads both outcomes from
 * one place.
 */
package cn.welrefen.aoyishihe.ui.personal.vm

import android.arch.lifecycle.MutableLiveData
import cn.welrefen.aoyishihe.arch.BaseViewModel
import cn.welrefen.aoyishihe.bean.cloud.BaseBean
import cn.welrefen.aoyishihe.bean.cloud.TakeCouponBean
import cn.welrefen.aoyishihe.network.client.RetrofitClient
import cn.welrefen.aoyishihe.rx.rxHttpSubscribe
import io.reactivex.functions.Consumer

class TakeCouponViewModel : BaseViewModel() {

    val takeData = MutableLiveData<TakeCouponBean>()

    val resultData = MutableLiveData<BaseBean>()

    fun getAllCoupons(page: Int) {

        // Each listing request asks for 10 coupons from the given page.
        rxHttpSubscribe(this,
            RetrofitClient.serverApi.getAllCoupons(page, 10),
            Consumer {
                takeData.postValue(it)
            }, Consumer {
                takeData.postValue(getErrorBean(it, TakeCouponBean::class.java))
            })

    }

    fun takeCoupon(id: Int) {

        rxHttpSubscribe(this,
            RetrofitClient.serverApi.takeCoupon(id),
            Consumer {
                resultData.postValue(it)
            }, Consumer {
                resultData.postValue(getErrorBean(it, BaseBean::class.java))
            })

    }

}
