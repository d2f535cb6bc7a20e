/*
 * Sends each cart action to the server and keeps the latest cart state for the screen. Every
 * method starts one request through rxHttpSubscribe and posts the result, or an error bean built
 * from the failure by getErrorBean, to the single cartData LiveData, so observers get the newest
 * cart whichever action produced it. postValue can be called from the thread the callbacks run on,
 * not only the main thread.
 */
package cn.welrefen.aoyishihe.ui.cart.vm

import android.arch.lifecycle.MutableLiveData

import cn.welrefen.aoyishihe.arch.BaseViewModel
import cn.welrefen.aoyishihe.bean.cloud.CartMultiBean
import cn.welrefen.aoyishihe.network.client.RetrofitClient
import cn.welrefen.aoyishihe.rx.rxHttpSubscribe

import io.reactivex.functions.Consumer

class CartViewModel : BaseViewModel() {

    val cartData = MutableLiveData<CartMultiBean>()

    fun getCartList() {
        rxHttpSubscribe(this, RetrofitClient.serverApi.getCartList(),
                Consumer { cartData.postValue(it) },
                Consumer { cartData.postValue(getErrorBean(it, CartMultiBean::class.java)) })
    }

    fun editCartQuantity(id: Int, quantity: Int) {
        rxHttpSubscribe(this, RetrofitClient.serverApi.editCartQuantity(id, quantity),
                Consumer { cartData.postValue(it) },
                Consumer { cartData.postValue(getErrorBean(it, CartMultiBean::class.java)) })
    }

    fun batchDeleteCart(idList: List<Int>) {
        // idList.toString() sends the list in Kotlin's list form, so ids 3 and 7 reach the server
        // as the text "[3, 7]".
        rxHttpSubscribe(this, RetrofitClient.serverApi.batchDeleteCart(idList.toString()),
                Consumer { cartData.postValue(it) },
                Consumer { cartData.postValue(getErrorBean(it, CartMultiBean::class.java)) })
    }

    fun cartSelect(idList: List<Int>) {
        rxHttpSubscribe(this, RetrofitClient.serverApi.cartSelect(idList.toString()),
                Consumer { cartData.postValue(it) },
                Consumer { cartData.postValue(getErrorBean(it, CartMultiBean::class.java)) })
    }

    fun cartUnselected(idList: List<Int>) {
        rxHttpSubscribe(this, RetrofitClient.serverApi.cartUnselected(idList.toString()),
                Consumer { cartData.postValue(it) },
                Consumer { cartData.postValue(getErrorBean(it, CartMultiBean::class.java)) })
    }
}
