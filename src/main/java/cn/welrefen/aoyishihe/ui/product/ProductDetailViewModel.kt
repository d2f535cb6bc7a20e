/*
 * Runs the product screen's network calls and publishes each result through its own LiveData.
 * Every method hands this view model, the Retrofit call and two consumers to rxHttpSubscribe. A
 * success posts the response as is, and an error posts a bean of the same type built by
 * getErrorBean, so observers always receive one type and branch on errorCode. postValue is used so
 * results can be delivered from any thread. The wishlist calls also show a toast when the returned
 * code means success.
 */
package cn.welrefen.aoyishihe.ui.product

import android.arch.lifecycle.MutableLiveData
import android.widget.Toast

import cn.welrefen.aoyishihe.App
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.BaseViewModel
import cn.welrefen.aoyishihe.bean.cloud.AddWishListBean
import cn.welrefen.aoyishihe.bean.cloud.BaseBean
import cn.welrefen.aoyishihe.bean.cloud.CartBean
import cn.welrefen.aoyishihe.bean.cloud.ReviewBean
import cn.welrefen.aoyishihe.bean.cloud.productdetail.ProductDetailBean
import cn.welrefen.aoyishihe.network.client.RetrofitClient
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.rx.rxHttpSubscribe

import io.reactivex.functions.Consumer

/**
 * The activity observes only productDetailData and the two wishlist LiveData fields; the cart,
 * buy-now and review results are left to other observers.
 */
class ProductDetailViewModel : BaseViewModel() {
    /**
     * 商品详情
     */
    val productDetailData = MutableLiveData<ProductDetailBean>()

    /**
     * 添加购物车
     */
    val addCartData = MutableLiveData<CartBean>()

    /**
     * 立即购买
     */
    val buyNowData = MutableLiveData<CartBean>()
    /**
     * 添加收藏
     */
    val addWishListData = MutableLiveData<AddWishListBean>()

    /**
     * 移除收藏
     */
    val deleteWishListData = MutableLiveData<BaseBean>()

    /**
     * 评价信息
     */
    val reviewData = MutableLiveData<ReviewBean>()

    /**
     * Successful and failed responses both land in productDetailData; failures carry an error bean
     * built from the exception.
     */
    fun getProductDetail(id: Int) {
        rxHttpSubscribe(
            this,
            RetrofitClient.serverApi.getProductForId(id), Consumer { t ->
                productDetailData.postValue(t)
            },
            Consumer { e ->
                productDetailData.postValue(getErrorBean(e, ProductDetailBean::class.java))
            })
    }

    /**
     * Only buyNow equal to 1 routes to buyNowData; any other value, including 0, routes to
     * addCartData, in the success and error paths alike.
     */
    fun addCart(productId: Long, quantity: String, options: String?, buyNow: Int) {
        rxHttpSubscribe(this,
            RetrofitClient.serverApi.addCart(productId, quantity, options, buyNow), Consumer { t ->
            if (buyNow == 1) {
                buyNowData.postValue(t)
            } else {
                addCartData.postValue(t)
            }
        },
            Consumer { e ->
                if (buyNow == 1) {
                    buyNowData.postValue(getErrorBean(e, CartBean::class.java))
                } else {
                    addCartData.postValue(getErrorBean(e, CartBean::class.java))
                }
            })
    }

    fun addWishList(productId: Int) {
        rxHttpSubscribe(this,
            RetrofitClient.serverApi.addWishList(productId), Consumer { t ->
            addWishListData.postValue(t)
            // This toast appears only when the returned errorCode signals success; the observer
            // shows the message of any other code.
            if (t.errorCode == HttpCode.SUCCESS.code) {
                // Uses the application instance as the toast's context, since the view model holds
                // no activity.
                Toast.makeText(App.instance, R.string.collection_success, Toast.LENGTH_LONG).show()
            }
        },
            Consumer { e ->
                addWishListData.postValue(getErrorBean(e, AddWishListBean::class.java))
            })
    }

    fun deleteWishList(productId: Int) {
        rxHttpSubscribe(this,
            RetrofitClient.serverApi.deleteWishList(productId), Consumer { t ->
            deleteWishListData.postValue(t)
            // As with adding, the toast appears only on a success code; the observer handles every
            // other code.
            if (t.errorCode == HttpCode.SUCCESS.code) {
                Toast.makeText(
                    App.instance,
                    R.string.cancel_collection,
                    Toast.LENGTH_LONG
                ).show()
            }
        },
            Consumer { e ->
                deleteWishListData.postValue(getErrorBean(e, BaseBean::class.java))
            })
    }

    /**
     * Requests a fixed page size of 10 and passes the page number through unchanged.
     */
    fun getAllReviews(productId: Int, page: Int) {
        rxHttpSubscribe(this,
            RetrofitClient.serverApi.getAllReviews(productId, page, 10), Consumer { t ->
            reviewData.postValue(t)
        },
            Consumer { e ->
                reviewData.postValue(getErrorBean(e, ReviewBean::class.java))
            })
    }


}
