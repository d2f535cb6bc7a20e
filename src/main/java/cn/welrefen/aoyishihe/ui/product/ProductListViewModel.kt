/*
 * Fetches product lists from the server and flattens the server's filter description into one list
 * for a filter view, publishing each result through LiveData. Both fetch methods write to
 * productListData, and failures are posted there too as a ProductListBean built by getErrorBean,
 * so observers always receive the same type. createFilter does its flattening inside an Observable
 * run through rxSubscribe, and filterResult only relays whatever map postFilterResult is given.
 */
package cn.welrefen.aoyishihe.ui.product

import android.arch.lifecycle.MutableLiveData

import cn.welrefen.aoyishihe.arch.BaseViewModel
import cn.welrefen.aoyishihe.bean.cloud.ProductListBean
import cn.welrefen.aoyishihe.bean.local.FilterEntity
import cn.welrefen.aoyishihe.enums.FilterType
import cn.welrefen.aoyishihe.network.client.RetrofitClient
import cn.welrefen.aoyishihe.rx.rxHttpSubscribe
import cn.welrefen.aoyishihe.rx.rxSubscribe

import io.reactivex.Observable
import io.reactivex.functions.Consumer

class ProductListViewModel : BaseViewModel() {
    /**
     * Shared by both fetch methods, so a value does not show which of the two queries produced it.
     */
    val productListData = MutableLiveData<ProductListBean>()
    val filterData = MutableLiveData<List<FilterEntity>>()
    val filterResult = MutableLiveData<HashMap<String, String>>()

    fun getProductList(
        categoryId: Int?, sellerId: Int?, minPrice: Double?, maxPrice: Double?, stockStatus: String?, manufacturer:
        String?, attribute: String?, option: String?, variant: String?, sort: String?, order: String?, page: Int
    ) {
        // The page size of 10 and the two 300 values are fixed for every request; the other
        // filters pass through as given, nulls included.
        rxHttpSubscribe(
            this, RetrofitClient.serverApi.getProductList(
                categoryId, sellerId, minPrice, maxPrice, stockStatus, manufacturer, attribute, option, variant, sort,
                order, page, 10, 300, 300
            ), Consumer {
                productListData.postValue(it)
            }, Consumer {
                // An error is posted as a bean and not dropped, so an observer waiting for a
                // result is not left hanging.
                productListData.postValue(getErrorBean(it, ProductListBean::class.java))
            }
        )
    }

    fun getProductListKeyword(keyword: String, sort: String?, order: String?, page: Int) {
        rxHttpSubscribe(
            this, RetrofitClient.serverApi.getProductListKeyword(
                keyword, sort, order, page, 10, 300, 300
            ), Consumer {
                productListData.postValue(it)
            }, Consumer {
                productListData.postValue(getErrorBean(it, ProductListBean::class.java))
            }
        )
    }

    /**
     * Output order is attribute groups, one manufacturer heading, option groups, then variant
     * groups. Each group entry carries 1 as its last argument and is followed by its values, which
     * carry 2. Example: attribute id 4 with values "Red" and "Blue" yields keys "4", "4:Red",
     * "4:Blue".
     */
    fun createFilter(filterBean: ProductListBean.FiltersBean) {
        val observable = Observable.just(filterBean).map {
            val list = ArrayList<FilterEntity>()
            for (bean in it.attributes) {
                list.add(FilterEntity(bean.name, FilterType.ATTRIBUTE, bean.attribute_id, "${bean.attribute_id}", 1))
                for (value in bean.values) {
                    list.add(
                        FilterEntity(
                            value.text, FilterType.ATTRIBUTE, value.attribute_id, "${value.attribute_id}:${value.text}", 2
                        )
                    )

                }
            }
            // Manufacturers arrive without a group of their own, so one fixed heading with id 0
            // and an empty key is added before them.
            list.add(FilterEntity("品牌", FilterType.MANUFACTURER, 0, "", 1))
            for (bean in it.manufacturers) {
                list.add(FilterEntity(bean.name, FilterType.MANUFACTURER, bean.manufacturer_id, "${bean
                    .manufacturer_id}", 2))
            }
            for (bean in it.options) {
                list.add(FilterEntity(bean.name, FilterType.OPTION, bean.option_id, "${bean.option_id}", 1))
                for (value in bean.values) {
                    list.add(
                        FilterEntity(
                            value.option_value_name, FilterType.OPTION, value.option_value_id, "${value.option_value_id}", 2
                        )
                    )
                }
            }
            for (bean in it.variants) {
                list.add(FilterEntity(bean.name, FilterType.VARIANT, bean.variant_id, "${bean.variant_id}", 1))
                for (value in bean.values) {
                    list.add(
                        FilterEntity(
                            value.variant_value_name, FilterType.VARIANT, value.variant_value_id, "${value
                                .variant_value_id}", 2
                        )
                    )
                }
            }

            list

        }
        rxSubscribe(this, observable, Consumer {
            filterData.postValue(it)
        }, Consumer {
            // Any error while flattening gives observers an empty list and not a stale one.
            filterData.postValue(ArrayList())
        })
    }

    /**
     * postValue is safe to call off the main thread; when several maps arrive before dispatch,
     * only the last one is delivered.
     */
    fun postFilterResult(map: HashMap<String, String>) {
        filterResult.postValue(map)
    }

}
