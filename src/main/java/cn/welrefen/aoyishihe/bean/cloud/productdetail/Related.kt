/*
 * A related product on the detail page, with prices both as a Double and as formatted text.
 */
package cn.welrefen.aoyishihe.bean.cloud.productdetail

class Related {
    var product_id: Int = 0
    var name: String = ""
    var image: String? = null
    var price: Double = 0.0
    var price_format: String = ""
    var origin_price: Double = 0.0
    var origin_price_format: String = ""
}
