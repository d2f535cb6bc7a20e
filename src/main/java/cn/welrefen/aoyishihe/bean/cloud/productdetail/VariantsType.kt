/*
 * One variant axis of a product: its id, its name and its possible values.
 */
package cn.welrefen.aoyishihe.bean.cloud.productdetail

class VariantsType {
    var variant_id: Int = 0
    var name: String = ""
    var values: List<ValuesBean> = listOf()
}
