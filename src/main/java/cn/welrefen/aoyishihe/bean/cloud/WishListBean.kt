/*
 * Parses a wish list page: product id, name, optional image, summary, and each price both as a
 * Double and as formatted text.
 */
package cn.welrefen.aoyishihe.bean.cloud

class WishListBean : BaseBean() {
    var data: List<DataBean> = listOf()

    class DataBean {
        var product_id: Int = 0
        var name: String = ""
        var image: String? = null
        var summary: String = ""
        var price: Double = 0.0
        var price_format: String = ""
        var origin_price: Double = 0.0
        var origin_price_format: String = ""
    }
}
