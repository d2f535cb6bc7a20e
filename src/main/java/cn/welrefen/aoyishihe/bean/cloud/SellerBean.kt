/*
 * Parses a store's page: id, name, description, optional avatar, and its latest products with
 * prices both as numbers and as formatted text. This top-level SellerBean is separate from the
 * nested SellerBean classes in other beans.
 */
package cn.welrefen.aoyishihe.bean.cloud

class SellerBean : BaseBean() {
    var seller_id: Int = 0
    var store_name: String = ""
    var description: String = ""
    var avatar: String? = null
    var latest_products: List<LatestProductsBean> = listOf()

    class LatestProductsBean {
        var product_id: Int = 0
        var name: String = ""
        var image: String? = null
        var price: Double = 0.0
        var price_format: String = ""
        var origin_price: Double = 0.0
        var origin_price_format: String = ""
    }
}
