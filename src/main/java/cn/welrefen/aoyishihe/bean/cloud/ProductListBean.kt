/*
 * Parses a page of products, each a multi-type item of type 1, plus optional filters. The filters
 * come in four groups (attributes, manufacturers, options and variants), and each group holds its
 * choices. Every nested ValuesBean here is its own class, distinct from productdetail.ValuesBean.
 */
package cn.welrefen.aoyishihe.bean.cloud

import com.chad.library.adapter.base.entity.MultiItemEntity

class ProductListBean : BaseBean() {
    var data: List<DataBean> = listOf()
    /**
     * A val, so callers' null checks smart-cast it; null when the list comes without filters.
     */
    val filters: FiltersBean? = null

    /**
     * Type 1 is the product card of the product list.
     */
    class DataBean : MultiItemEntity {
        var product_id: Int = 0
        var name: String = ""
        var image: String? = null
        /**
         * Each price comes twice: as a Double and as preformatted text in the matching _format
         * field.
         */
        var price: Double = 0.0
        var price_format: String = ""
        var origin_price: Double = 0.0
        var origin_price_format: String = ""
        var flash_seconds: Long = 0
        /**
         * Null for the shop's own products.
         */
        var seller: SellerBean? = null

        override fun getItemType(): Int = 1

        class SellerBean {
            var seller_id: Int = 0
            var store_name: String = ""
        }
    }

    class FiltersBean {
        /**
         * Every group defaults to an empty list, so a FiltersBean whose JSON lacks a group can
         * still be iterated without a null check.
         */
        var attributes: List<AttributesBean> = listOf()
        var manufacturers: List<ManufacturersBean> = listOf()
        var options: List<OptionsBean> = listOf()
        var variants: List<VariantsBean> = listOf()

        class AttributesBean {
            var attribute_id: Int = 0
            var name: String = ""
            var values: List<ValuesBean> = listOf()

            class ValuesBean {
                // Attribute values have no id of their own. Each one repeats its attribute's
                // attribute_id and gives only text.
                var attribute_id: Int = 0
                var text: String = ""
            }
        }

        class ManufacturersBean {
            var manufacturer_id: Int = 0
            var name: String = ""
        }

        class OptionsBean {
            var option_id: Int = 0
            var name: String = ""
            var values: List<ValuesBean> = listOf()

            class ValuesBean {
                // Option and variant values carry their own value ids, unlike attribute values.
                var option_value_id: Int = 0
                var option_value_name: String = ""
            }
        }

        class VariantsBean {
            var variant_id: Int = 0
            var name: String = ""
            var values: List<ValuesBean> = listOf()

            class ValuesBean {
                var variant_value_id: Int = 0
                var variant_value_name: String = ""
            }
        }
    }
}
