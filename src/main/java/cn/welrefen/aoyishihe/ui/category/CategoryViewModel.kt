/*
 * Fetches all categories and publishes them through categoryData. Observers always get a
 * CategoryBean: either the server reply or an error bean built from the throwable. postValue lets
 * either callback run off the main thread.
 */
package cn.welrefen.aoyishihe.ui.category

import android.arch.lifecycle.MutableLiveData
import cn.welrefen.aoyishihe.arch.BaseViewModel
import cn.welrefen.aoyishihe.bean.cloud.CategoryBean
import cn.welrefen.aoyishihe.network.client.RetrofitClient
import cn.welrefen.aoyishihe.rx.rxHttpSubscribe
import io.reactivex.functions.Consumer

class CategoryViewModel : BaseViewModel() {

    val categoryData = MutableLiveData<CategoryBean>()

    fun getAllCategory() {
        rxHttpSubscribe(this, RetrofitClient.serverApi.getAllCategory("all", 300, 300), Consumer {
            categoryData.postValue(it)
        }, Consumer{
            categoryData.postValue(getErrorBean(it, CategoryBean::class.java))
        })
    }

}
