/*
 * Fetches one seller through RetrofitClient and publishes the outcome to sellerData. Failures are
 * also posted there, as a SellerBean built by getErrorBean, so observers tell the two apart by
 * errorCode.
 */
package cn.welrefen.aoyishihe.ui.seller

import android.arch.lifecycle.MutableLiveData
import cn.welrefen.aoyishihe.arch.BaseViewModel
import cn.welrefen.aoyishihe.bean.cloud.SellerBean
import cn.welrefen.aoyishihe.network.client.RetrofitClient
import cn.welrefen.aoyishihe.rx.rxHttpSubscribe
import io.reactivex.functions.Consumer

/**
 * 卖家铺面详情
 */
class SellerDetailViewModel : BaseViewModel() {

    val sellerData:MutableLiveData<SellerBean> = MutableLiveData()


    fun getSellerDetail(id:Int){
        rxHttpSubscribe(this,
            RetrofitClient.serverApi.getSeller(id),
            Consumer {
                // postValue lets the result be delivered from any thread.
                sellerData.postValue(it)
            },
            Consumer {
                sellerData.postValue(getErrorBean(it,SellerBean::class.java))
            }
        )
    }

}
