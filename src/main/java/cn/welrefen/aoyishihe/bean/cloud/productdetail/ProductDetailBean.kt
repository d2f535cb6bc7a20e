/*
 * Parses one product page: images, prices, stock, wish list flag, optional discounts and reviews,
 * related products, and options. It also holds variant data, whose skus map each combination of
 * variant values to a product_id.
 */
package cn.welrefen.aoyishihe.bean.cloud.productdetail

import cn.welrefen.aoyishihe.bean.cloud.BaseBean
import com.google.gson.annotations.SerializedName

class ProductDetailBean : BaseBean() {
    var product_id: Int = 0
    var name: String = ""
    var image: String? = null
    var images: List<ImagesBean> = listOf()
    var summary: String = ""
    var price: Double = 0.0
    var price_format: String = ""
    var origin_price: Double = 0.0
    var origin_price_format: String = ""
    /**
     * Seconds left of a flash sale; 0 when there is none.
     */
    var flash_seconds: Long = 0
    var points: Int = 0
    var product_reward: Int = 0
    /**
     * discounts and reviews are nullable, so readers must handle both null and an empty list.
     */
    var discounts: List<DiscountsBean>? = null
    var manufacturer_id: Int = 0
    var manufacturer_name: String? = null
    var quantity: Int = 0
    /**
     * Defaults to 1 when the JSON has no minimum.
     */
    var minimum: Int = 1
    var viewed: Int = 0
    var sales: Int = 0
    @SerializedName(value = "added_wishlist", alternate = ["isAdded_wishlist"])
    var isAdded_wishlist: Boolean = false
    var reviews: List<Reviews>? = null
    var relateds: List<Related> = listOf()
    var options: List<OptionsBean> = listOf()
    var variant_data: VariantDataBean = VariantDataBean()

    class ImagesBean {
        var image: String = ""
    }

    class DiscountsBean {
        var quantity: Int = 0
        var price_format: String = ""
    }

    class OptionsBean {
        var name: String = ""
        /**
         * "radio" and "select" take one value; other types take several.
         */
        var type: String = ""
        var required: Boolean = false
        /**
         * OptionsBean has no id of its own; instead, each value carries product_option_id.
         */
        var option_values: List<OptionValues> = listOf()
    }

    /**
     * keys is the default variant's key, in the SkusBean key format.
     */
    class VariantDataBean {
        var keys: String = ""
        var variants: List<VariantsType> = listOf()
        /**
         * For variant 3 set to value 7, a SKU key holds the piece |3:7|, and that SKU names the
         * product_id for the combination.
         */
        var skus: List<SkusBean> = listOf()
    }
}
