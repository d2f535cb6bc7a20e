package cn.welrefen.aoyishihe.bean.cloud

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

class CartMultiBean : BaseBean() {
    var total_quantity: Long = 0
    var total_price_format: String = ""
    var product_groups: List<ProductGroupsBean> = listOf()

    class ProductGroupsBean {
        /**
         * A val, so callers' null checks smart-cast it; null for the shop's own products.
         */
        val seller: SellerBean? = null
        var products: List<ProductsBean> = listOf()

        /**
         * Type 1 is the store row of the cart list.
         */
        class SellerBean : MultiItemEntity {
            var seller_id: Int = 0
            var store_name: String = ""
            var avatar: String? = null

            // Must stay different from ProductsBean's 2, or the adapter cannot tell store rows
            // from product rows.
            override fun getItemType(): Int = 1
        }

        /**
         * Type 2 is the product row of the cart list.
         */
        class ProductsBean : MultiItemEntity {
            var cart_id: Int = 0
            var product_id: Int = 0
            var name: String = ""
            var image: String? = null
            var option_label: String? = null
            var price_format: String = ""
            var subtotal_format: String = ""
            var quantity: Int = 0
            /**
             * Stays 1 when the answer has no minimum key.
             */
            var minimum: Int = 1
            /**
             * Gson fills the flag from either key, selected or isSelected.
             */
            @SerializedName(value = "selected", alternate = ["isSelected"])
            var isSelected: Boolean = false

            override fun getItemType(): Int = 2
        }
    }
}
