package cn.welrefen.aoyishihe.ui.order.vm

import android.arch.lifecycle.MutableLiveData

import cn.welrefen.aoyishihe.arch.BaseViewModel
import cn.welrefen.aoyishihe.bean.cloud.BaseBean
import cn.welrefen.aoyishihe.bean.cloud.OrderBean
import cn.welrefen.aoyishihe.bean.cloud.TrackBean
import cn.welrefen.aoyishihe.network.client.RetrofitClient
import cn.welrefen.aoyishihe.rx.rxHttpSubscribe

import io.reactivex.functions.Consumer

class OrderListViewModel : BaseViewModel() {
    val orderData: MutableLiveData<OrderBean> = MutableLiveData()
    val trackData: MutableLiveData<TrackBean> = MutableLiveData()
    val completeData: MutableLiveData<BaseBean> = MutableLiveData()
    val cancelData: MutableLiveData<BaseBean> = MutableLiveData()
    /**
     * Pages are fixed at 10 items; page is passed through as given.
     */
    fun getOrderList(status: String?, page: Int) {
        val api = RetrofitClient.serverApi
        // The tabs share this LiveData and the answers arrive on the main thread: set each one, as
        // postValue would drop a tab's answer that comes before the previous one is delivered.
        rxHttpSubscribe(this, api.getOrders(status, page, 10), Consumer { bean: OrderBean ->
            bean.setParams(status)
            orderData.value = bean
        }, Consumer { throwable: Throwable ->
            // A failure carries the tab's status too, so that tab ends its refresh or load-more.
            orderData.value = getErrorBean(throwable, OrderBean::class.java).apply { setParams(status) }
        })
    }

    fun getTrackInfo(orderId: Int) {
        val api = RetrofitClient.serverApi
        rxHttpSubscribe(this, api.getOrderTracks(orderId), Consumer { trackData.postValue(it) }, Consumer { throwable: Throwable ->
            trackData.postValue(getErrorBean(throwable, TrackBean::class.java))
        })
    }

    /**
     * status is not sent to the server; it is attached to the result so the observer knows which
     * list to refresh.
     */
    fun completeOrder(status: String?, orderId: Int) {
        val api = RetrofitClient.serverApi
        // Error beans skip setCustomParams, so they carry no status.
        rxHttpSubscribe(this, api.completeOrder(orderId), Consumer { baseBean: BaseBean ->
            baseBean.setCustomParams(status)
            completeData.postValue(baseBean)
        }, Consumer { throwable: Throwable ->
            completeData.postValue(getErrorBean(throwable, BaseBean::class.java))
        })
    }

    /**
     * As completeOrder: status is attached to the result so the observer knows which list to refresh.
     */
    fun cancelOrder(status: String?, orderId: Int) {
        rxHttpSubscribe(this, RetrofitClient.serverApi.cancelOrder(orderId), Consumer { baseBean: BaseBean ->
            baseBean.setCustomParams(status)
            cancelData.postValue(baseBean)
        }, Consumer { throwable: Throwable ->
            cancelData.postValue(getErrorBean(throwable, BaseBean::class.java))
        })
    }
}
