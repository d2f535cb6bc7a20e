package cn.welrefen.aoyishihe.widget.sku

import android.widget.TextView
import cn.welrefen.aoyishihe.bean.cloud.productdetail.OptionValues
import cn.welrefen.aoyishihe.bean.cloud.productdetail.SkusBean
import cn.welrefen.aoyishihe.bean.local.SkuEntity
import cn.welrefen.aoyishihe.bean.local.VariantEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SkuRulesTest {

    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * SKU keys join one "|variant:value|" pair per variant in variant order, e.g. "|1:10||2:20|"
     * is Red with S.
     */
    private fun sku(key: String, productId: Int) = SkusBean().apply { this.key = key; product_id = productId }

    private fun option(valueId: Int) = OptionValues().apply {
        // Every option shares option id 7, so getResult() groups all picked values under key 7.
        product_option_id = 7
        product_option_value_id = valueId
        option_value_name = "v$valueId"
    }

    /** The group (SkuFlowLayout) of variant parentId, and its item with the given text. */
    private fun item(layout: SkuLayout, parentId: Int, name: String) =
            layout.getAllFlow().map { it as SkuFlowLayout }.first { it.tag == parentId.toString() }
                    .getAllViews().map { it as TextView }.first { it.text == name }

    @Test
    fun variantChoiceGivesTheProductIdOfTheMatchingSku() {
        val colour = SkuEntity("Colour", 1, listOf(VariantEntity("Red", 10, "|1:10|"), VariantEntity("Blue", 11, "|1:11|")))
        val size = SkuEntity("Size", 2, listOf(VariantEntity("S", 20, "|2:20|"), VariantEntity("L", 21, "|2:21|")))
        val skus = listOf(sku("|1:10||2:20|", 100), sku("|1:11||2:20|", 101), sku("|1:10||2:21|", 102))
        val results = mutableListOf<Int>()
        val layout = SkuLayout(context)
        layout.setOnResultListener { results.add(it) }

        // The default key selects Red and S
        layout.initData(listOf(colour, size), "|1:10||2:20|", skus)
        // initData reports the default selection exactly once, before any tap.
        assertEquals(listOf(100), results)
        assertTrue(item(layout, 1, "Red").isSelected)

        // Blue with S is product 101; Blue with L exists in no SKU, so L is disabled
        item(layout, 1, "Blue").performClick()
        assertEquals(101, results.last())
        assertFalse(item(layout, 1, "Red").isSelected)
        assertFalse(item(layout, 2, "L").isEnabled)

        // Back to Red: L is offered again and gives 102
        item(layout, 1, "Red").performClick()
        assertTrue(item(layout, 2, "L").isEnabled)
        item(layout, 2, "L").performClick()
        // Returning to Red gives 100 again, because S is still selected; L then gives 102.
        assertEquals(listOf(100, 101, 100, 102), results)

        // Filled again with sizes alone, the old colour no longer counts
        layout.initData(listOf(size), "|2:21|", listOf(sku("|2:20|", 200), sku("|2:21|", 201)))
        assertEquals(201, results.last())
        assertTrue(item(layout, 2, "S").isEnabled)
    }

    @Test
    fun optionResultListsTheSelectedValuesOfTheOption() {
        val multi = OptionFlowLayout(context)
        // The flags are false, false, so this choice is optional and multiple: nothing starts
        // selected, and taps add up.
        multi.initData(listOf(option(71), option(72), option(73)), false, false)
        // With nothing selected, the result is an empty string, not "{}".
        assertEquals("", multi.getResult())
        multi.getAllViews()[0].performClick()
        assertEquals("{7:71}", multi.getResult())
        multi.getAllViews()[2].performClick()
        // Two values of one option become a bracketed list, while a single value stays bare.
        assertEquals("{7:[71,73]}", multi.getResult())

        // A required single choice starts on the first value, and a tap moves it
        val single = OptionFlowLayout(context)
        single.initData(listOf(option(81), option(82)), true, true)
        assertEquals("{7:81}", single.getResult())
        single.getAllViews()[1].performClick()
        assertEquals("{7:82}", single.getResult())
    }
}
