/*
 * Submits a product review and posts the parsed server reply to ratingData. Unlike the other
 * requests here, it goes through rxSubscribe with a raw ResponseBody, and the success consumer
 * turns that body into a RatingBean itself.
 */
package cn.welrefen.aoyishihe.ui.personal.vm

import android.arch.lifecycle.MutableLiveData

import cn.welrefen.aoyishihe.arch.BaseViewModel
import cn.welrefen.aoyishihe.bean.cloud.RatingBean
import cn.welrefen.aoyishihe.network.client.RetrofitClient
import cn.welrefen.aoyishihe.rx.rxSubscribe

import com.google.gson.Gson

import io.reactivex.functions.Consumer

import okhttp3.ResponseBody

class RatingViewModel: BaseViewModel() {

    val ratingData: MutableLiveData<RatingBean> = MutableLiveData()

    fun addReviews(
        id: Int,
        orderId: Int,
        text: String,
        rating: Int
    ) {
        rxSubscribe(
            this,
            RetrofitClient.serverApi.addReviews(
                id,
                orderId,
                text,
                rating
            ),
            Consumer<ResponseBody> {
                // string() reads the entire body into memory and can be called only once, so the
                // text goes straight to Gson for parsing into a RatingBean.
                ratingData.postValue(Gson().fromJson(it.string(), RatingBean::class.java))
            },
            Consumer {
                ratingData.postValue(getErrorBean(it, RatingBean::class.java))
            }
        )
    }
}
