/*
 * Fetches the user's reward data on each getReward call and posts it to myRewardData. On failure
 * the same field receives a RewardBean built by getErrorBean, so observers watch just one field
 * for either outcome.
 */
package cn.welrefen.aoyishihe.ui.personal.vm

import android.arch.lifecycle.MutableLiveData

import cn.welrefen.aoyishihe.arch.BaseViewModel
import cn.welrefen.aoyishihe.bean.cloud.RewardBean
import cn.welrefen.aoyishihe.network.client.RetrofitClient
import cn.welrefen.aoyishihe.rx.rxHttpSubscribe

import io.reactivex.functions.Consumer

class MyRewardViewModel: BaseViewModel() {

    val myRewardData: MutableLiveData<RewardBean> = MutableLiveData()

    fun getReward() {
        rxHttpSubscribe(
            this,
            RetrofitClient.serverApi.getMyReward(),
            Consumer {
                myRewardData.postValue(it)
            },
            Consumer {
                myRewardData.postValue(getErrorBean(it, RewardBean::class.java))
            }
        )
    }
}
