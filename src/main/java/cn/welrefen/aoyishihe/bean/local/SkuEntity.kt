/*
 * Groups a titled list of VariantEntity items under an integer parentId.
 */
package cn.welrefen.aoyishihe.bean.local

data class SkuEntity(
    val title: String,
    val parentId: Int,
    val variantList: List<VariantEntity>
)
