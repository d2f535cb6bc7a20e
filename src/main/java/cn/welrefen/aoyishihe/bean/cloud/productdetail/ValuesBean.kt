/*
 * One value of a VariantsType; its variant_value_id appears in SKU keys.
 */
package cn.welrefen.aoyishihe.bean.cloud.productdetail

class ValuesBean {
    var variant_value_id: Int = 0
    var name: String = ""
}
