/*
 * Turns an encoded variant key string into readable option text. getVariantList splits the string
 * on "|" into parent:child id pairs, and getDefaultOption matches each pair against the variant
 * types and their values, appending the names it finds.
 */
package cn.welrefen.aoyishihe.utils

import cn.welrefen.aoyishihe.bean.cloud.productdetail.ValuesBean
import cn.welrefen.aoyishihe.bean.cloud.productdetail.VariantsType

object SkuUtil {
    data class KeyItem(
        val parentId: Int,
        val childId: Int,
    )

    /**
     * Output follows the order of the pairs in keys. For example, "1:5|2:7", where type 1 has
     * value 5 named Red and type 2 has value 7 named XL, gives "Red XL " with a trailing space.
     * Pairs that match nothing add no text, and empty keys give "".
     */
    fun getDefaultOption(keys: String, variants: List<VariantsType>): String {
        val builder = StringBuilder()
        getVariantList(keys).forEach { item ->
            variants.forEach { type ->
                if (type.variant_id == item.parentId) {
                    type.values.forEach {
                        if (item.childId == it.variant_value_id) {
                            builder.append(it.name + " ")
                        }
                    }
                }
            }
        }
        return builder.toString()
    }

    private fun getVariantList(keys: String): List<KeyItem> {
        val list: MutableList<KeyItem> = mutableListOf()
        // Blank segments from leading, trailing or doubled "|" are skipped.
        keys.split("|").filter { it.isNotBlank() }.forEach {
            // The text before the first ":" is the parent id and the rest is the child id. A
            // segment without ":" makes substring throw, and non-numeric parts throw
            // NumberFormatException.
            val parentId = it.substring(0, it.indexOf(":")).toInt()
            val childId = it.substring(it.indexOf(":") + 1, it.length).toInt()
            list.add(KeyItem(parentId, childId))
        }
        return list
    }
}
