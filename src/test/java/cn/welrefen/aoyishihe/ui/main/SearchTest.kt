/*
 * Follows a search that starts at the main screen's search bar. The search screen fills its
 * keyword chips after a load, which the test waits for. Tapping the T-shirt chip opens
 * ProductListActivity, which must show products 1, 2 and 3 and keep the keyword in its search
 * toolbar.
 */
package cn.welrefen.aoyishihe.ui.main

import android.widget.TextView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.ShopTest
import cn.welrefen.aoyishihe.ui.product.ProductListActivity
import cn.welrefen.aoyishihe.widget.LabelFlowLayout
import cn.welrefen.aoyishihe.widget.SearchToolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SearchTest : ShopTest() {

    @Test
    fun keywordChipSearchesTheProducts() {
        val main = launch(MainActivity::class.java)
        click(main.findViewById(R.id.f_main_ll_search))
        val search = next(main, SearchActivity::class.java)
        val chips = search.findViewById<LabelFlowLayout>(R.id.search_v_keywords)
        waitFor("the keywords") { chips.childCount > 0 }
        // Reads the label of every chip. containsAll still passes when the server sends extra
        // keywords, and on failure the message is the full list.
        val words = (0 until chips.childCount).map { (chips.getChildAt(it) as TextView).text.toString() }
        assertTrue(words.toString(), words.containsAll(listOf("T-shirt", "Phone", "Headphones", "Mug")))

        click(chips.getChildAt(words.indexOf("T-shirt")))
        val list = next(search, ProductListActivity::class.java)
        waitFor("the results") { list.shownIds().isNotEmpty() }
        assertEquals(setOf(1, 2, 3), list.shownIds().toSet())
        assertEquals("T-shirt", list.findViewById<SearchToolbar>(R.id.product_list_v_search).editText.text.toString())
    }
}
