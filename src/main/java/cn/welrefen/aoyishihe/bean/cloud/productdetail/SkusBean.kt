package cn.welrefen.aoyishihe.bean.cloud.productdetail

/**
 * One variant product: key lists its variant values as "|variant_id:variant_value_id|" pieces.
 */
class SkusBean {
    var key: String = ""
    /**
     * The product to open when the chosen values match key.
     */
    var product_id: Int = 0
}
