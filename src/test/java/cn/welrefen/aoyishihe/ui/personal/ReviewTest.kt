/*
 * Drives the review flow from a signed-in user's paid order to a saved review. The review screen
 * holds ReviewFragment lists keyed by their "type" argument, and the test picks the one unreviewed
 * product from them, then rates it on the rating screen. Two invalid submits are refused first,
 * and then a valid one is submitted. The saved review is read back through the server API. Finally
 * the rating result is handed back to the review screen, so its unreviewed list has to empty.
 */
package cn.welrefen.aoyishihe.ui.personal

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.RatingBar
import android.widget.TextView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.ShopTest
import cn.welrefen.aoyishihe.ui.personal.fragment.ReviewFragment
import cn.welrefen.aoyishihe.network.client.RetrofitClient
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ReviewTest : ShopTest() {

    @Test
    fun rateAProductToReviewAndRefuseShortTextOrNoStars() {
        signIn()
        paidOrder()
        val review = launch(ReviewActivity::class.java)
        review.window.decorView.layOut()
        // Each fragment's "type" argument becomes the map key for its list, so the unreviewed and
        // reviewed lists can be reached by name rather than by fragment order.
        val lists = review.supportFragmentManager.fragments.filterIsInstance<ReviewFragment>().associate { it.arguments!!.getString("type") to it.view!!.findViewById<RecyclerView>(R.id.common_rv) }
        val toReview = lists.getValue("unreviewed")
        // Both counts are checked together, so the reviewed list must also start empty.
        waitFor("products to review") { toReview.adapter!!.itemCount == 1 && lists.getValue("reviewed").adapter!!.itemCount == 0 }
        assertEquals("Phone Case", toReview.rows()[0].text(R.id.item_unreviewed_tv_name))
        // A failed refresh ends, so the next one can start
        val refresh = toReview.parent as SmartRefreshLayout
        // Only the next order_products request fails; the refresh started just after it must end
        // on the error toast.
        server.failNext("account/me/order_products")
        assertTrue(refresh.autoRefresh())
        waitFor("the failure") { lastToast() == "Unavailable" }
        // autoRefresh returning true again shows the failed refresh did not leave the layout stuck
        // in its refreshing state.
        assertTrue(refresh.autoRefresh())
        click(toReview.rows()[0].findViewById(R.id.item_unreviewed_btn))

        val rating = next(review, RatingActivity::class.java)
        val text = rating.findViewById<TextView>(R.id.rating_et)
        val stars = rating.findViewById<RatingBar>(R.id.rating_rtb)
        // "Good" with four stars is refused for its length; then a longer text with zero stars is
        // refused for the rating, and after both refusals the screen is still open.
        text.type("Good")
        stars.rating = 4f
        click(rating.findViewById(R.id.rating_btn))
        assertEquals(rating.getString(R.string.review_length_err), lastToast())
        text.type("Good case, fits well")
        stars.rating = 0f
        click(rating.findViewById(R.id.rating_btn))
        assertEquals(rating.getString(R.string.rating_number_err), lastToast())
        assertFalse(rating.isFinishing)

        // With the longer text and four stars, the submit must finish the screen with RESULT_OK.
        stars.rating = 4f
        click(rating.findViewById(R.id.rating_btn))
        waitFor("rating saved") { rating.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(rating).resultCode)
        // The review list fetched through the API must hold exactly one review, with the text and
        // star count submitted above.
        val saved = RetrofitClient.serverApi.getAllReviews(6, 1, 10).blockingFirst().data.single()
        assertEquals("Good case, fits well" to 4, saved.text to saved.rating)

        // The result is delivered to the review screen by hand through its shadow; the screen must
        // then reload and drop the reviewed product.
        shadowOf(review).receiveResult(rating.intent, Activity.RESULT_OK, null)
        waitFor("list refreshed") { toReview.adapter!!.itemCount == 0 }
    }
}
