package cn.welrefen.aoyishihe.ui.product

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.ShopTest
import cn.welrefen.aoyishihe.bean.local.FilterEntity
import cn.welrefen.aoyishihe.ui.main.itemAt
import cn.welrefen.aoyishihe.ui.main.shownIds
import cn.welrefen.aoyishihe.ui.product.adapter.FilterAdapter
import cn.welrefen.aoyishihe.widget.SearchToolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ProductListTest : ShopTest() {

    private fun open(categoryId: Int) = launch(ProductListActivity::class.java, Intent().putExtra("categoryId", categoryId))

    /**
     * Passes only when the shown ids match the list in that exact order.
     */
    private fun awaitIds(list: ProductListActivity, expected: List<Int>) = waitFor("products $expected") { list.shownIds() == expected }

    /** The products whose row, as laid out, shows the flash-sale tag. */
    private fun flashTagged(list: ProductListActivity): List<Int> {
        val rv = list.findViewById<RecyclerView>(R.id.product_list_rv)
        rv.itemAt(0)
        // Only rows attached to the RecyclerView are read, so this covers what is laid out, not
        // the whole adapter.
        return (0 until rv.childCount).map { rv.getChildAt(it) }.filter { it.findViewById<View>(R.id.item_product_tv_flash).visibility == View.VISIBLE }
            .map { list.shownIds()[rv.getChildAdapterPosition(it)] }
    }

    @Test
    fun sortFilterAndNextPage() {
        val list = open(1) // Clothing: products 1 to 4
        awaitIds(list, listOf(4, 3, 2, 1)) // by sort order, descending
        // Sales: the first tap keeps the order, the second turns it round
        click(list.findViewById(R.id.product_list_ll_sort_sales))
        awaitIds(list, listOf(1, 2, 4, 3))
        assertEquals(listOf(1), flashTagged(list)) // only the T-shirt is on a flash sale
        click(list.findViewById(R.id.product_list_ll_sort_sales))
        awaitIds(list, listOf(3, 4, 2, 1))
        assertEquals(listOf(1), flashTagged(list)) // rows drawn again keep no old tag

        // A failed next page is asked for again by the next pull
        server.failNext("products")
        // Scrolled to the last row so that the pull below loads the next page.
        list.findViewById<RecyclerView>(R.id.product_list_rv).itemAt(3) // at the end of the list
        pull(list.findViewById(R.id.product_list_refresh))
        waitFor("the error") { lastToast() == "Unavailable" }
        // The next page is empty: the list keeps its four products
        val failed = list.viewModel.productListData.value
        list.findViewById<RecyclerView>(R.id.product_list_rv).itemAt(3)
        pull(list.findViewById(R.id.product_list_refresh))
        // currentPage is private, so it is read by reflection. Its value of 2 shows the failed
        // page is asked for again rather than skipped.
        assertEquals(2, ProductListActivity::class.java.getDeclaredField("currentPage").apply { isAccessible = true }.get(list))
        waitFor("page 2") { list.viewModel.productListData.value !== failed }
        assertTrue(list.viewModel.productListData.value!!.data.isEmpty())
        assertEquals(listOf(3, 4, 2, 1), list.shownIds())

        // Filter by the maker Nordic in the drawer
        click(list.findViewById(R.id.v_search_toolbar_img_menu))
        val filters = list.findViewById<RecyclerView>(R.id.f_filter_rv)
        // The maker is found by name, not by its position in the drawer.
        val nordic = (filters.adapter as FilterAdapter).data.indexOfFirst { (it as FilterEntity).name == "Nordic" }
        click(filters.itemAt(nordic).findViewById<CheckBox>(R.id.item_filter_tv_option))
        filters.adapter!!.notifyDataSetChanged() // drawn again, as after a scroll: the choice stays
        assertTrue(filters.itemAt(nordic).findViewById<CheckBox>(R.id.item_filter_tv_option).isChecked)
        click(list.findViewById(R.id.f_filter_tv_ok))
        // Only product 4 is made by Nordic.
        awaitIds(list, listOf(4))
        // Reset clears the choice
        click(list.findViewById(R.id.f_filter_tv_reset))
        awaitIds(list, listOf(3, 4, 2, 1))
    }

    @Test
    fun failedAndEmptyListsSayWhy() {
        // No category has id 999, so the server's message is shown as a toast.
        val list = open(999)
        waitFor("the error") { lastToast() == "Category not found" }

        val box = list.findViewById<SearchToolbar>(R.id.product_list_v_search).editText
        box.setText("no such thing")
        // The search is sent by the editor's search action.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val empty = list.findViewById<View>(R.id.product_list_v_empty)
        waitFor("the empty view") { empty.visibility == View.VISIBLE }
        // The empty view takes the list's place.
        assertEquals(View.GONE, list.findViewById<View>(R.id.product_list_rv).visibility)
    }
}
