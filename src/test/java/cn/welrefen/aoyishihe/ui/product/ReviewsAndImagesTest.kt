/*
 * Covers three product screens fed by the test server: the paged list of all reviews, the image
 * viewer with its position counter, and the viewer's save on long press when the image cannot
 * load. The review test builds eleven reviews for product 1 through the server API. It then checks
 * that a failed first load and a failed next page each recover on the next pull. The image tests
 * pass the photo URLs as a Gson JSON array in the "photo" extra, with "current" as the starting
 * index.
 */
package cn.welrefen.aoyishihe.ui.product

import android.Manifest
import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.ShopTest
import cn.welrefen.aoyishihe.network.client.RetrofitClient
import cn.welrefen.aoyishihe.ui.personal.layOut
import cn.welrefen.aoyishihe.ui.personal.paidOrder
import cn.welrefen.aoyishihe.ui.personal.rows
import cn.welrefen.aoyishihe.ui.personal.text
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ReviewsAndImagesTest : ShopTest() {

    @Test
    fun allReviewsOfAProductPaged() {
        signIn()
        // The T-shirt has 2 reviews in the seed; 9 bought and reviewed make 11, one more than a page
        val api = RetrofitClient.serverApi
        repeat(9) { paidOrder(productId = 1) }
        // Each unreviewed order product gets a five-star review of product 1, adding the nine new
        // reviews to the seed's two.
        for (p in api.getOrderProducts("unreviewed").blockingFirst().products) api.addReviews(1, p.order_product_id, "Nice shirt ${p.order_product_id}", 5).blockingFirst()

        // A failed refresh, and then a failed next page, can each be pulled for again
        server.failNext("products/1/reviews")
        val screen = launch(AllReviewActivity::class.java, Intent().putExtra("productId", 1))
        val list = screen.findViewById<RecyclerView>(R.id.common_rv)
        waitFor("the error") { lastToast() == "Unavailable" }
        // The pull-down retries the failed first load, which must then bring a full page of 10.
        pull(screen.findViewById(R.id.common_refresh), down = true)
        waitFor("page 1") { list.adapter!!.itemCount == 10 }
        list.layOut()
        server.failNext("products/1/reviews")
        // Toasts are counted rather than matched by text, because the second error repeats the
        // first one and lastToast alone could not tell them apart.
        val told = ShadowToast.shownToastCount()
        pull(screen.findViewById(R.id.common_refresh))
        waitFor("the second error") { ShadowToast.shownToastCount() > told }
        list.layOut()
        pull(screen.findViewById(R.id.common_refresh))
        // Page 2 holds the one review past the first 10, for 11 rows in all.
        waitFor("page 2") { list.adapter!!.itemCount == 11 }
        // The eleventh row is not one of the nine "Nice shirt" reviews, so those new reviews come
        // before this one.
        assertEquals("Good value for money.", list.rows()[10].text(R.id.item_all_review_tv_comment))
    }

    @Test
    fun productImagesSwipeWithCounter() {
        // Three image URLs on the test server; starting at index 1 gives the counter 2/3, because
        // the shown position counts from one.
        val photos = listOf("a", "b", "c").map { "${server.url()}img/p1$it.png" }
        val screen = launch(ProductImageActivity::class.java, Intent().putExtra("photo", Gson().toJson(photos)).putExtra("current", 1))
        val pager = screen.findViewById<ViewPager>(R.id.photo_pager)
        val title = { screen.window.decorView.text(R.id.v_title_toolbar_tv_title) }
        assertEquals(1 to "2/3", pager.currentItem to title())
        pager.currentItem = 2
        // Setting the page updates the title at once, with no layout or looper step in between.
        assertEquals("3/3", title())
        pager.layOut()
        // Tapping the shown image closes the viewer.
        click(pager.getChildAt(0))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun savingAnImageThatCannotLoadSaysSo() {
        // Storage permission is granted up front, so the long-press save is not held up asking for
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val missing = Gson().toJson(listOf("${server.url()}avatar/0")) // answered 404
        val pager = launch(ProductImageActivity::class.java, Intent().putExtra("photo", missing)).findViewById<ViewPager>(R.id.photo_pager)
        pager.layOut()
        pager.getChildAt(0).performLongClick()
        // Only that some toast appears is checked, not its text.
        waitFor("the toast") { lastToast() != null }
    }
}
