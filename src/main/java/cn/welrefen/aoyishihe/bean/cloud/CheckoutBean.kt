package cn.welrefen.aoyishihe.bean.cloud

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

class CheckoutBean : BaseBean() {
    var address_id: Int = 0
    /**
     * The vals below are read after null checks, which smart-cast them; null means "not given".
     */
    val address: AddressBean.AddressesBean? = null
    val products: List<ProductsBean>? = null
    val product_groups: List<ProductGroupsBean>? = null
    var payment: String? = null
    var payment_method_name: String? = null
    /**
     * These lists default to empty rather than null, so callers can iterate them without a check.
     */
    var payment_methods: List<PaymentMethodsBean> = listOf()
    var shipping_method_name: String? = null
    var shipping_methods: List<ShippingMethodsBean> = listOf()
    var coupon: String = ""
    var valid_coupons: List<CouponBean.CouponsBean> = listOf()
    var voucher: String = ""
    var reward: Int = 0
    var valid_rewards: ValidRewardsBean = ValidRewardsBean()
    var comment: String? = null
    var total_format: String = ""
    var order_totals: List<OrderTotalsBean> = listOf()

    class ProductsBean {
        var product_id: Int = 0
        var name: String = ""
        var image: String? = null
        var option_label: String? = null
        var price_format: String = ""
        var quantity: Int = 0
        var subtotal_format: String = ""
    }

    class ProductGroupsBean {
        /** Null for the shop's own products. */
        val seller: SellerBean? = null
        /**
         * Example: a group with a seller and 3 products gives 4 rows through products, the seller
         * first and then the 3; without a seller it gives only the 3. The products getter has no
         * backing field, so Gson fills only this list.
         */
        @SerializedName("products")
        private var items: List<ProductsBean> = listOf()

        /** The rows of the checkout list: the store row (with its shipping choice) first, then the products. */
        val products: List<SellerBean> get() = listOfNotNull(seller) + items

        /**
         * Type 1 is the store row of the checkout list.
         */
        open class SellerBean : MultiItemEntity {
            var seller_id: Int = 0
            var store_name: String = ""
            var avatar: String? = null

            override fun getItemType(): Int = 1
        }

        /**
         * Type 2 is the product row; it carries its store's fields, so the list can hold it as a
         * SellerBean.
         */
        class ProductsBean : SellerBean() {
            /**
             * The inherited seller_id, store_name and avatar keep their defaults unless each
             * product's JSON carries those keys.
             */
            var product_id: Int = 0
            var name: String = ""
            var image: String? = null
            var option_label: String? = null
            var price_format: String = ""
            var quantity: Int = 0
            var subtotal_format: String = ""

            /**
             * 2 keeps product rows apart from the store type 1 they would otherwise inherit.
             */
            override fun getItemType(): Int = 2
        }
    }

    class PaymentMethodsBean {
        var code: String = ""
        var title: String = ""
        var icon: String? = null
    }

    class ShippingMethodsBean {
        var seller_id: Int = 0
        var methods: List<MethodsBean> = listOf()

        class MethodsBean {
            /**
             * Null for a seller's own shipping, which is chosen by seller_id and shipping_cost_id.
             */
            val code: String? = null
            var title: String = ""
            var cost_format: String = ""
            var seller_id: Int = 0
            var shipping_cost_id: Int = 0
            // Gson fills the flag from either key, selected or isSelected.
            @SerializedName(value = "selected", alternate = ["isSelected"])
            var isSelected: Boolean = false
        }
    }

    class ValidRewardsBean {
        var max_points: Int = 0
        var valid_points: Int = 0
    }

    class OrderTotalsBean {
        var title: String = ""
        var value_format: String = ""
    }
}
