/*
 * One choosable value of a product option, linked to that option by product_option_id.
 */
package cn.welrefen.aoyishihe.bean.cloud.productdetail

class OptionValues {
    var product_option_id: Int = 0
    var product_option_value_id: Int = 0
    var option_value_name: String = ""
}
