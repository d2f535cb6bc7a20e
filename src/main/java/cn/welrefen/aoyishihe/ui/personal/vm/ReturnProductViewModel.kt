/*
 * Loads the list of return requests and the detail of a single return. Each reply, or the error
 * bean that getErrorBean builds for its type, is posted into its own LiveData field.
 */
package cn.welrefen.aoyishihe.ui.personal.vm

import android.arch.lifecycle.MutableLiveData

import cn.welrefen.aoyishihe.arch.BaseViewModel
import cn.welrefen.aoyishihe.bean.cloud.OrderReturnBean
import cn.welrefen.aoyishihe.bean.cloud.OrderReturnDetailBean
import cn.welrefen.aoyishihe.network.client.RetrofitClient
import cn.welrefen.aoyishihe.rx.rxHttpSubscribe

import io.reactivex.functions.Consumer

class ReturnProductViewModel: BaseViewModel() {
    val returnListData: MutableLiveData<OrderReturnBean> = MutableLiveData()
    val returnDetailData: MutableLiveData<OrderReturnDetailBean> = MutableLiveData()

    fun getReturnList() {
        rxHttpSubscribe(
            this,
            RetrofitClient.serverApi.getReturnList(),
            Consumer {
                returnListData.postValue(it)
            },
            Consumer {
                returnListData.postValue(getErrorBean(it, OrderReturnBean::class.java))
            }
        )
    }

    /**
     * The id is passed to the server unchanged. Calling again with another id posts the new detail
     * to the same field and replaces what observers last saw; if two calls overlap, the reply
     * posted last wins.
     */
    fun getReturnDetail(id: Int) {
        rxHttpSubscribe(
            this,
            RetrofitClient.serverApi.getReturnDetail(id),
            Consumer {
                returnDetailData.postValue(it)
            },
            Consumer {
                returnDetailData.postValue(getErrorBean(it, OrderReturnDetailBean::class.java))
            }
        )
    }
}
