/*
 * Checks how SkuUtil.getDefaultOption turns a key of variantId:valueId pairs into the names of the
 * values they pick.
 */
package cn.welrefen.aoyishihe.utils

import cn.welrefen.aoyishihe.bean.cloud.productdetail.ValuesBean
import cn.welrefen.aoyishihe.bean.cloud.productdetail.VariantsType
import org.junit.Assert.assertEquals
import org.junit.Test

class SkuUtilTest {

    /**
     * Builds a VariantsType with the given id and its value id and name pairs.
     */
    private fun variant(id: Int, vararg values: Pair<Int, String>) = VariantsType().apply {
        variant_id = id
        this.values = values.map { (valueId, valueName) -> ValuesBean().apply { variant_value_id = valueId; name = valueName } }
    }

    @Test
    fun defaultOptionNamesEachMatchedValue() {
        val variants = listOf(variant(3, 7 to "Red", 8 to "Blue"), variant(5, 2 to "XL"))
        // 3:8 picks Blue and 5:2 picks XL, and each name is followed by a space, including the
        // last.
        assertEquals("Blue XL ", SkuUtil.getDefaultOption("3:8|5:2|", variants))
        // Unmatched pairs add nothing
        assertEquals("", SkuUtil.getDefaultOption("4:1", variants))
    }
}
