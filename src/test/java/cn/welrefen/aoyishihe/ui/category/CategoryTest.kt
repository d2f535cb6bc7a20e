/*
 * Checks the category tab. It covers the section list built from the categories, a refresh that
 * still starts after a failed one, and the products opened from a child, a top-level header and a
 * check-all item. After each tap, products reads the product list screen that the main activity
 * started and returns its ids as a set, so order does not matter.
 */
package cn.welrefen.aoyishihe.ui.category

import android.support.v7.widget.RecyclerView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.ShopTest
import cn.welrefen.aoyishihe.ui.main.MainActivity
import cn.welrefen.aoyishihe.ui.main.itemAt
import cn.welrefen.aoyishihe.ui.main.mainTab
import cn.welrefen.aoyishihe.ui.main.shownIds
import cn.welrefen.aoyishihe.ui.product.ProductListActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CategoryTest : ShopTest() {

    private fun products(main: MainActivity): Set<Int> {
        val list = next(main, ProductListActivity::class.java)
        waitFor("the list") { list.shownIds().isNotEmpty() }
        return list.shownIds().toSet()
    }

    @Test
    fun categoriesLeadToTheirProductList() {
        val main = launch(MainActivity::class.java)
        click(mainTab(main, 2))
        val rv = main.findViewById<RecyclerView>(R.id.category_rv)
        // Waits until the categories have loaded.
        waitFor("the categories") { rv.adapter!!.itemCount > 0 }
        // A failed refresh ends, so the next one can start
        server.failNext("categories")
        // autoRefresh returns true when it starts a refresh; a second true after the failure shows
        // that the failed refresh ended.
        assertTrue(main.findViewById<SmartRefreshLayout>(R.id.category_refresh).autoRefresh())
        waitFor("the failure") { lastToast() == "Unavailable" }
        assertTrue(main.findViewById<SmartRefreshLayout>(R.id.category_refresh).autoRefresh())
        val sections = (rv.adapter as CategorySectionAdapter).data
        // Each top category heads its children; one without children gets a "check all" item of its own
        assertEquals(listOf("Clothing", "T-shirts", "Jackets", "Electronics", "Phones", "Headphones", "Home", main.getString(R.string.check_all)),
            sections.map { if (it.isHeader) it.header else it.t.name })

        click(rv.itemAt(sections.indexOfFirst { !it.isHeader && it.t.name == "Phones" }))
        // A child category also takes in the products of the categories under it.
        assertEquals(setOf(5, 6), products(main)) // the phone and, one level down, its case
        click(rv.itemAt(sections.indexOfFirst { it.isHeader && it.header == "Electronics" }))
        // A top-level header shows every product in its tree: the phone, its case and the
        // headphones.
        assertEquals(setOf(5, 6, 7), products(main))
        // The last item is the check-all entry of Home, which has no children.
        click(rv.itemAt(sections.size - 1))
        assertEquals(setOf(8), products(main))
    }
}
