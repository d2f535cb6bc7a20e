/*
 * Fetches one order's detail and sends its pay, cancel and reorder requests, with a separate
 * LiveData for each action so observers can tell the replies apart. Each call goes through
 * rxHttpSubscribe with this view model. On failure, getErrorBean builds a bean of the call's type
 * from the throwable, and it is posted to the same LiveData, so success and failure reach
 * observers the same way.
 */
package cn.welrefen.aoyishihe.ui.order.vm

import android.arch.lifecycle.MutableLiveData

import cn.welrefen.aoyishihe.arch.BaseViewModel
import cn.welrefen.aoyishihe.bean.cloud.BaseBean
import cn.welrefen.aoyishihe.bean.cloud.OrderDetailBean
import cn.welrefen.aoyishihe.bean.cloud.PaymentInfo
import cn.welrefen.aoyishihe.network.client.RetrofitClient
import cn.welrefen.aoyishihe.rx.rxHttpSubscribe

import io.reactivex.functions.Consumer

class OrderDetailViewModel : BaseViewModel() {
    val detailData = MutableLiveData<OrderDetailBean>()
    val payOrderData = MutableLiveData<PaymentInfo>()
    val cancelOrderData = MutableLiveData<BaseBean>()
    val reorderData = MutableLiveData<BaseBean>()
    fun getDetail(id: Int) {
        // postValue hands the value to the main thread, and if several values arrive before it
        // runs, observers see only the last.
        rxHttpSubscribe(this, RetrofitClient.serverApi.getOrderDetail(id), Consumer {
            detailData.postValue(it)
        }, Consumer {
            detailData.postValue(getErrorBean(it, OrderDetailBean::class.java))
        })
    }

    fun payOrder(id: Int) {
        rxHttpSubscribe(this, RetrofitClient.serverApi.payOrder(id), Consumer {
            payOrderData.postValue(it)
        }, Consumer {
            payOrderData.postValue(getErrorBean(it, PaymentInfo::class.java))
        })
    }

    fun cancelOrder(id: Int) {
        rxHttpSubscribe(this, RetrofitClient.serverApi.cancelOrder(id), Consumer {
            cancelOrderData.postValue(it)
        }, Consumer {
            cancelOrderData.postValue(getErrorBean(it, BaseBean::class.java))
        })
    }

    fun reorder(id: Int, orderProductId: Int) {
        rxHttpSubscribe(this, RetrofitClient.serverApi.reorder(id, orderProductId), Consumer {
            reorderData.postValue(it)
        }, Consumer {
            reorderData.postValue(getErrorBean(it, BaseBean::class.java))
        })
    }
}
