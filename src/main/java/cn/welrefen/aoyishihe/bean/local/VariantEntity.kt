/*
 * Pairs a variant name with a child id and an SKU key.
 */
package cn.welrefen.aoyishihe.bean.local

data class VariantEntity(val name: String, val childId: Int, val skuKey: String)
