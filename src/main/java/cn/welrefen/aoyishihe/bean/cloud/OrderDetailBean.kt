/*
 * Parses one order: header fields, flat shipping address strings, products, totals and status
 * history. Each row class returns its own item type, so products, totals, app-built OrderInfo rows
 * and histories can share one multi-type list.
 */
package cn.welrefen.aoyishihe.bean.cloud

import com.chad.library.adapter.base.entity.MultiItemEntity

class OrderDetailBean : BaseBean() {
    var order_id: Int = 0
    var number: String = ""
    var created_at: String = ""
    var order_status_code: String = ""
    var payment_code: String = ""
    var payment_method: String = ""
    var shipping_method: String = ""
    /**
     * The shipping address arrives as separate flat fields that default to empty text, not as an
     * AddressesBean.
     */
    var shipping_firstname: String = ""
    var shipping_lastname: String = ""
    var shipping_calling_code: String = ""
    var shipping_telephone: String = ""
    var shipping_country: String = ""
    var shipping_zone: String = ""
    var shipping_city: String = ""
    var shipping_county: String = ""
    var shipping_address_1: String = ""
    var order_products: List<OrderProductsBean> = listOf()
    var totals: List<TotalsBean> = listOf()
    var histories: List<HistoriesBean> = listOf()

    /**
     * Row types of the order detail list: 1 product, 2 total, 3 order info, 4 history.
     */
    class OrderProductsBean : MultiItemEntity {
        var order_product_id: Int = 0
        var order_id: Int = 0
        var product_id: Int = 0
        var name: String = ""
        var image: String? = null
        var option_values: String? = null
        var price_format: String = ""
        var quantity: Int = 0

        override fun getItemType(): Int = 1
    }

    /**
     * Each total is a title paired with a preformatted value, shown as sent.
     */
    class TotalsBean : MultiItemEntity {
        var title: String = ""
        var value_format: String = ""

        override fun getItemType(): Int = 2
    }

    /**
     * Built by the app from the order's fields, not parsed.
     */
    class OrderInfo(val name: String, val value: String?) : MultiItemEntity {
        /**
         * value is nullable, so an order field with no content can still form an info row.
         */
        override fun getItemType(): Int = 3
    }

    class HistoriesBean : MultiItemEntity {
        var date_added: String = ""
        var status_name: String = ""
        /**
         * May be null when a history entry has no comment.
         */
        var comment: String? = null

        override fun getItemType(): Int = 4
    }
}
