/*
 * Parses products awaiting review, each tied to its order line by order_product_id.
 */
package cn.welrefen.aoyishihe.bean.cloud

class UnreviewedProductBean : BaseBean() {
    var products: List<ProductsBean> = listOf()

    class ProductsBean {
        var order_product_id: Int = 0
        var product_id: Int = 0
        var name: String = ""
        var image: String? = null
    }
}
