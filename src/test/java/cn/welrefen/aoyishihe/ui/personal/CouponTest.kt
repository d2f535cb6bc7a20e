/*
 * Takes a coupon from the coupon list and then finds it among the customer's own coupons. The list
 * of three coupons is refreshed after a forced failure, and the refresh must ask for page 2.
 * Taking the same coupon a second time must be refused.
 */
package cn.welrefen.aoyishihe.ui.personal

import android.app.Dialog
import android.support.v7.widget.RecyclerView
import android.view.View
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.ShopTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class CouponTest : ShopTest() {

    /**
     * Finds the views in the dialog whose text is the platform OK label; single fails unless
     * exactly one matches.
     */
    private fun confirm(dialog: Dialog) =
        click(ArrayList<View>().also { dialog.window!!.decorView.findViewsWithText(it, dialog.context.getString(android.R.string.ok), View.FIND_VIEWS_WITH_TEXT) }.single())

    @Test
    fun takeACouponThenSeeItInMyCoupons() {
        signIn()
        val take = launch(TakeCouponActivity::class.java)
        val all = take.findViewById<RecyclerView>(R.id.common_rv)
        waitFor("coupons") { all.adapter!!.itemCount == 3 }
        assertEquals("¥20 off orders over ¥200", all.rows()[1].text(R.id.item_coupon_tv_name))
        // A page that failed is asked for again
        server.failNext("coupons")
        // rows runs for its layout before each pull. The loop ends once a coupons request asks for
        // a page other than 1.
        waitFor("the retry") { all.rows(); pull(all.parent as View); server.lastForm("coupons")!!["page"] != "1" }
        assertEquals("2", server.lastForm("coupons")!!["page"])

        click(all.rows()[1])
        confirm(ShadowDialog.getLatestDialog())
        waitFor("coupon taken") { lastToast() == "The coupon is yours" }
        click(all.rows()[1])
        confirm(ShadowDialog.getLatestDialog())
        waitFor("second take refused") { lastToast() == "You have already taken this coupon" }

        val mine = launch(CouponActivity::class.java).findViewById<RecyclerView>(R.id.coupon_rv)
        waitFor("my coupons") { mine.adapter!!.itemCount == 1 }
        assertEquals("¥20 off orders over ¥200", mine.rows()[0].text(R.id.item_coupon_tv_name))
    }
}
