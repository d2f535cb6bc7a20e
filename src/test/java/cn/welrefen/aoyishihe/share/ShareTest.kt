/*
 * Opens a product's detail screen and taps share. It then taps each item of the share dialog's
 * list in turn, pairing the item's label with the toast it leaves. Outside a device with those
 * apps installed, each share is expected to end on an error toast.
 */
package cn.welrefen.aoyishihe.share

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.ShopTest
import cn.welrefen.aoyishihe.ui.product.ProductDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

class ShareTest : ShopTest() {

    @Test
    fun eachShareMethodReachesItsAnswer() {
        val detail = launch(ProductDetailActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity::class.java).putExtra("productId", 4))
        waitFor("product") { detail.findViewById<TextView>(R.id.product_detail_tv_name)?.text?.toString() == "Rain Jacket" }
        click(detail.findViewById(R.id.product_detail_share))
        val rv = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.dialog_share_rv)
        // The dialog's list is measured and laid out by hand at a full-screen size so that it
        // creates its item views. childCount covers only the items laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        val answers = (0 until rv.childCount).map {
            val item = rv.getChildAt(it)
            click(item)
            item.findViewById<TextView>(R.id.item_share_tv_name).text.toString() to lastToast()
        }
        // The order of the pairs is the list's adapter order, so reordering the share items
        // changes this expectation.
        assertEquals(listOf("WeChat Friends" to "WeChat is not installed", "WeChat Moments" to "WeChat is not installed",
            "QQ" to "Share failed", "QQ Zone" to "Share failed"), answers)
    }
}
