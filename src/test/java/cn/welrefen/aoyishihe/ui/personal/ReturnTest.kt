/*
 * Holds helpers used by the personal and order tests, and walks a return request from an order's
 * detail to the return list and the return detail. paidOrder creates an order entirely through the
 * API client: it adds an address only when none exists, confirms a bank transfer, ships the order
 * if asked, and returns its id. rows lays the whole window out on a tall screen before it reads a
 * RecyclerView's children, and text reads a TextView by id.
 */
package cn.welrefen.aoyishihe.ui.personal

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.View.MeasureSpec
import android.widget.TextView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.ShopTest
import cn.welrefen.aoyishihe.network.client.RetrofitClient
import cn.welrefen.aoyishihe.ui.order.ApplyReturnActivity
import cn.welrefen.aoyishihe.ui.order.OrderDetailActivity
import cn.welrefen.aoyishihe.ui.order.ReturnReasonActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** A bank-transfer order of one product, paid (and shipped if asked) through the app's API client and the server. */
fun ShopTest.paidOrder(productId: Long = 6, ship: Boolean = false): Int {
    val api = RetrofitClient.serverApi
    // The address is created only when the account has none, so repeated calls add no second
    // address.
    if (api.getAddress().blockingFirst().addresses.isEmpty())
        api.createAddress("Demo", "User", "13800138000", "86", "1 Main St", null, null, "Beijing", 1, 44, null, null, null, 1).blockingFirst()
    api.addCart(productId, "1", null, 1).blockingFirst()
    // commitOrder orders what the cart holds, and bankTransferConfirm then records the payment for
    // that order id.
    val id = api.commitOrder().blockingFirst().order_id
    api.bankTransferConfirm(id).blockingFirst()
    if (ship) assertTrue(server.ship(id))
    return id
}

/** Lays the view's window out on a tall phone screen, so every list row gets a view. */
fun View.layOut() = rootView.run {
    // Measures the root rather than this view, so the whole window is laid out. 20000 pixels of
    // height is room for every row of these short lists.
    measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(20000, MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 20000)
}

fun RecyclerView.rows(): List<View> {
    layOut()
    // Returns the RecyclerView's child views in child order, after the layout above.
    return (0 until childCount).map { getChildAt(it) }
}

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

class ReturnTest : ShopTest() {

    @Test
    fun applyForReturnWithReasonThenSeeItInListAndDetail() {
        signIn()
        val order = launch(OrderDetailActivity::class.java, Intent().putExtra("id", paidOrder()))
        val products = order.findViewById<RecyclerView>(R.id.order_detail_rv)
        waitFor("order detail") { products.adapter!!.itemCount > 0 }
        click(products.rows()[0].findViewById(R.id.item_product_btn_return))
        val apply = next(order, ApplyReturnActivity::class.java)
        // The phone field is filled in already with the number of the address the order used.
        assertEquals("13800138000", apply.window.decorView.text(R.id.apply_return_et_phone))

        click(apply.findViewById(R.id.apply_return_btn_save))
        // Saving with no reason shows the please_select_return_reason toast; the save succeeds
        // later, only after a reason is chosen.
        assertEquals(apply.getString(R.string.please_select_return_reason), lastToast())

        click(apply.findViewById(R.id.apply_return_ll_reason))
        val reasons = next(apply, ReturnReasonActivity::class.java)
        val reasonList = reasons.findViewById<RecyclerView>(R.id.common_rv)
        waitFor("reasons") { reasonList.adapter!!.itemCount == 4 }
        click(reasonList.rows()[1])
        assertTrue(reasons.isFinishing)
        // The reason screen finishes with its result, and receiveResult hands that result to the
        // apply screen, which shows the chosen reason: the second of the four.
        shadowOf(apply).receiveResult(reasons.intent, shadowOf(reasons).resultCode, shadowOf(reasons).resultIntent)
        assertEquals("Wrong item received", apply.window.decorView.text(R.id.apply_return_tv_reason))

        click(apply.findViewById(R.id.apply_return_btn_save))
        waitFor("return saved") { apply.isFinishing }
        assertEquals(apply.getString(R.string.commit_success), lastToast())

        val list = launch(ReturnListActivity::class.java)
        val returns = list.findViewById<RecyclerView>(R.id.common_rv)
        waitFor("returns") { returns.adapter!!.itemCount == 1 }
        val row = returns.rows()[0]
        assertEquals("Phone Case", row.text(R.id.item_return_tv_name))
        click(row.findViewById(R.id.item_return_tv_btn))
        val detail = next(list, ReturnDetailActivity::class.java)
        // The reason line ends with the chosen reason, and waiting for it marks the detail as
        // loaded.
        waitFor("return detail") { detail.window.decorView.text(R.id.return_detail_tv_reason).endsWith("Wrong item received") }
        assertTrue(detail.window.decorView.text(R.id.return_detail_tv_status).endsWith("Pending"))
        // The return detail lists one product row.
        assertEquals(1, detail.findViewById<RecyclerView>(R.id.return_detail_rv).adapter!!.itemCount)
    }
}
