/*
 * Fetches order products for one review tab and routes the reply according to the type argument.
 * As a result, one request method feeds two LiveData fields that share the UnreviewedProductBean
 * type.
 */
package cn.welrefen.aoyishihe.ui.personal.vm

import android.arch.lifecycle.MutableLiveData

import cn.welrefen.aoyishihe.arch.BaseViewModel
import cn.welrefen.aoyishihe.bean.cloud.UnreviewedProductBean
import cn.welrefen.aoyishihe.network.client.RetrofitClient
import cn.welrefen.aoyishihe.rx.rxHttpSubscribe

import io.reactivex.functions.Consumer

class ReviewViewModel: BaseViewModel() {

    val unreviewdData: MutableLiveData<UnreviewedProductBean> = MutableLiveData()
    val reviewedData: MutableLiveData<UnreviewedProductBean> = MutableLiveData()

    fun getReviewProduct(type: String) {
        rxHttpSubscribe(
            this,
            RetrofitClient.serverApi.getOrderProducts(type),
            Consumer {
                // Only the exact string "unreviewed" reaches unreviewdData, and any other type,
                // such as "reviewed", goes to reviewedData. The failure branch below routes the
                // same way.
                if (type == "unreviewed") {
                    unreviewdData.postValue(it)
                } else {
                    reviewedData.postValue(it)
                }
            },
            Consumer {
                if (type == "unreviewed") {
                    unreviewdData.postValue(getErrorBean(it, UnreviewedProductBean::class.java))
                } else {
                    reviewedData.postValue(getErrorBean(it, UnreviewedProductBean::class.java))
                }
            }
        )
    }
}
