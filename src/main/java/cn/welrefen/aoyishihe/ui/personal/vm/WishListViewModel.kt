/*
 * Fetches the wish list through rxHttpSubscribe and posts the result to wishListData. A failure is
 * turned by getErrorBean into a WishListBean and posted to the same LiveData, so observers receive
 * one type on both paths.
 */
package cn.welrefen.aoyishihe.ui.personal.vm

import android.arch.lifecycle.MutableLiveData
import cn.welrefen.aoyishihe.arch.BaseViewModel
import cn.welrefen.aoyishihe.bean.cloud.WishListBean
import cn.welrefen.aoyishihe.network.client.RetrofitClient
import cn.welrefen.aoyishihe.rx.rxHttpSubscribe
import io.reactivex.functions.Consumer

class WishListViewModel : BaseViewModel() {

    val wishListData = MutableLiveData<WishListBean>()

    fun getWishList() {

        rxHttpSubscribe(this,
            RetrofitClient.serverApi.getWishList(),
            Consumer {
                wishListData.postValue(it)
            }, Consumer {
                wishListData.postValue(getErrorBean(it, WishListBean::class.java))
            })

    }

}
