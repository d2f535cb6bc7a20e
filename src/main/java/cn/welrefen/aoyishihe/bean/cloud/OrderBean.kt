/*
 * Parses one page of orders, each with its products. setParams lets the app tag the result with
 * the status it asked for, and params reads that tag back.
 */
package cn.welrefen.aoyishihe.bean.cloud

import com.google.gson.annotations.SerializedName

class OrderBean : BaseBean() {
    var data: List<DataBean> = listOf()

    /**
     * Set by the app to the status the list was asked for, not sent by the server; Gson skips it.
     */
    @Transient
    private var paramsValue: String? = null

    /**
     * Read-only view of the tag, and setParams is its only writer. Gson skips the transient field,
     * so a freshly parsed bean reads null here.
     */
    val params: String?
        get() = paramsValue

    fun setParams(params: String?) {
        paramsValue = params
    }

    class DataBean {
        var order_id: Int = 0
        var number: String = ""
        var created_at: String = ""
        var order_status_code: String = ""
        var order_status_name: String = ""
        var payment_code: String = ""
        var total_format: String = ""
        /**
         * Gson accepts has_tracks or isHas_tracks from the JSON.
         */
        @SerializedName(value = "has_tracks", alternate = ["isHas_tracks"])
        var isHas_tracks: Boolean = false
        var order_products: List<OrderProductsBean> = listOf()

        class OrderProductsBean {
            var product_id: Int = 0
            var name: String = ""
            var image: String? = null
            var option_values: String? = null
            var price_format: String = ""
            var quantity: Int = 0
        }
    }
}
