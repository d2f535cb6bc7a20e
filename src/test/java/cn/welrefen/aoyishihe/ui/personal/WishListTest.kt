/*
 * Adds product 4 to the wish list from its detail screen and checks that the wish list screen
 * shows only Rain Jacket. It then taps the same control on a fresh detail screen and expects the
 * cancel toast. Both taps go through the wish helper: it opens the detail, waits for the name,
 * taps the collect view and waits for the given toast.
 */
package cn.welrefen.aoyishihe.ui.personal

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.ShopTest
import cn.welrefen.aoyishihe.ui.personal.adapter.WishListAdapter
import cn.welrefen.aoyishihe.ui.product.ProductDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class WishListTest : ShopTest() {

    @Test
    fun addOnDetailShowsInTheWishList() {
        signIn()
        wish(R.string.collection_success)

        val wishes = launch(WishListActivity::class.java)
        val adapter = wishes.findViewById<RecyclerView>(R.id.common_rv).adapter as WishListAdapter
        // The list loads asynchronously, so the names are compared only once data has arrived.
        waitFor("the wish list") { adapter.data.isNotEmpty() }
        assertEquals(listOf("Rain Jacket"), adapter.data.map { it.name })
        // The detail reads the server's flag: a second tap there removes the wish
        wish(R.string.cancel_collection)
    }

    /**
     * The toast resource passed in decides whether the tap is expected to add the wish or remove
     * it.
     */
    private fun wish(toast: Int) {
        val detail = launch(ProductDetailActivity::class.java, Intent().putExtra("productId", 4))
        waitFor("the detail") { detail.findViewById<TextView>(R.id.product_detail_tv_name).text.endsWith("Rain Jacket") }
        click(detail.findViewById(R.id.product_detail_v_collect))
        waitFor("the wish") { lastToast() == detail.getString(toast) }
    }
}
