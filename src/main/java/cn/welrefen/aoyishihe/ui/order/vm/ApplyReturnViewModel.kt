/*
 * Asks the server for the return reasons and submits a return for one ordered product, and each
 * reply goes to its own LiveData. Both calls run through rxHttpSubscribe with this view model. On
 * failure, getErrorBean builds a bean of the reply's type, which is posted to the same LiveData,
 * so observers read both outcomes from one place.
 */
package cn.welrefen.aoyishihe.ui.order.vm

import android.arch.lifecycle.MutableLiveData

import cn.welrefen.aoyishihe.arch.BaseViewModel
import cn.welrefen.aoyishihe.bean.cloud.ReturnReasonBean
import cn.welrefen.aoyishihe.bean.cloud.SaveReturnBean
import cn.welrefen.aoyishihe.network.client.RetrofitClient
import cn.welrefen.aoyishihe.rx.rxHttpSubscribe

import io.reactivex.functions.Consumer

class ApplyReturnViewModel : BaseViewModel() {
    val returnData = MutableLiveData<SaveReturnBean>()
    val reasonData = MutableLiveData<ReturnReasonBean>()
    /**
     * A null comment is passed on to the server call as it is.
     */
    fun createReturn(orderProductId: Int, telephone: String,
                     opened: Int, quantity: Int, returnReasonId: Int, comment: String?) {
        rxHttpSubscribe(this, RetrofitClient.serverApi.createReturn(orderProductId,
                telephone, opened, quantity, returnReasonId, comment),
                Consumer { returnData.postValue(it) }, Consumer { returnData.postValue(getErrorBean(it, SaveReturnBean::class.java)) })
    }

    fun getReason() {
        rxHttpSubscribe(this, RetrofitClient.serverApi.getReturnReasons(),
                Consumer { reasonData.postValue(it) }, Consumer { reasonData.postValue(getErrorBean(it, ReturnReasonBean::class.java)) })
    }
}
