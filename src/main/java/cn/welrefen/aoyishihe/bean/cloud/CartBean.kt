/*
 * Parses a cart: a total count and its product rows, with prices and subtotals as formatted
 * strings; a selected or isSelected key fills isSelected.
 */
package cn.welrefen.aoyishihe.bean.cloud

import com.google.gson.annotations.SerializedName

class CartBean : BaseBean() {
    var total_quantity: Long = 0
    var products: List<ProductsBean> = listOf()

    class ProductsBean {
        var cart_id: Int = 0
        var product_id: Int = 0
        var name: String = ""
        var image: String? = null
        var option_label: String? = null
        var price_format: String = ""
        var subtotal_format: String = ""
        var quantity: Int = 0
        @SerializedName(value = "selected", alternate = ["isSelected"])
        var isSelected: Boolean = false
    }
}
