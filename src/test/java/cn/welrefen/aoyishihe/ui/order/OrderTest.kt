/*
 * Drives the order screens against the test server, with orders placed through the app's own
 * ViewModels rather than through the UI. customer signs in and adds an address. order runs
 * buy-now, picks a payment method and commits the order. paid pays an order by Stripe with the
 * server set to accept the card, so customer comes first, then order, then paid when a paid order
 * is wanted. The tests then open OrderListActivity on a chosen tab and act on the rows of each
 * status fragment's RecyclerView: paying, viewing, cancelling, confirming receipt, reordering and
 * refreshing after a failed page.
 */
package cn.welrefen.aoyishihe.ui.order

import android.app.Activity
import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.TextView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.ShopTest
import cn.welrefen.aoyishihe.bean.cloud.BaseBean
import cn.welrefen.aoyishihe.ui.address.AddressViewModel
import cn.welrefen.aoyishihe.ui.cart.vm.CartViewModel
import cn.welrefen.aoyishihe.ui.cart.vm.CheckoutViewModel
import cn.welrefen.aoyishihe.ui.order.adapter.OrderListAdapter
import cn.welrefen.aoyishihe.ui.payment.vm.SelectPaymentViewModel
import cn.welrefen.aoyishihe.ui.payment.vm.StripeViewModel
import cn.welrefen.aoyishihe.ui.product.ProductDetailViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class OrderTest : ShopTest() {

    /**
     * Depth-first search for the first TextView whose text equals the given string, checking the
     * view itself before its children in index order; it returns null when nothing matches.
     */
    private fun View.find(text: String): View? = if (this is TextView && this.text.toString() == text) this
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).mapNotNull { g.getChildAt(it).find(text) }.firstOrNull() }

    private fun <B : BaseBean> done(what: String, value: () -> B?): B {
        waitFor(what) { value() != null }
        // Every ViewModel result must carry errorCode 200. On failure the message names the step
        // and the server's message.
        return value()!!.also { assertEquals("$what: ${it.message}", 200, it.errorCode) }
    }

    /** Signs in and gives the customer an address, through the app's ViewModels. */
    private fun customer() {
        signIn()
        val address = AddressViewModel()
        address.createAddress("Demo", "User", "13800138000", "86", "1 Main St", null, null, "Beijing", 1, 44, null, null, null, 1)
        done("the address") { address.createAddressData.value }
    }

    /** An order of one product, placed the way the app's buy-now and checkout do it. */
    private fun order(productId: Int, payment: String): Int {
        // Buy-now adds one of the product. The payment method is then stored on the checkout and
        // the order is committed, and the returned order_id identifies the order in the list and
        // detail screens.
        val cart = ProductDetailViewModel().apply { addCart(productId.toLong(), "1", null, 1) }
        done("buy now") { cart.buyNowData.value }
        val pay = SelectPaymentViewModel().apply { updateCheckout("payment", payment) }
        done("the payment choice") { pay.checkoutData.value }
        val checkout = CheckoutViewModel().apply { commitOrder() }
        return done("the order") { checkout.commitOrderData.value }.order_id
    }

    private fun paid(orderId: Int): Int {
        server.setStripePaid(true)
        // setStripePaid(true) makes the test server accept the card, so the order leaves the
        // unpaid state before any list is opened.
        val stripe = StripeViewModel().apply { stripPay(orderId, null, """{"number":"4242424242424242","exp_month":"12","exp_year":"2030","cvc":"123"}""", null) }
        done("the payment") { stripe.stripPayData.value }
        return orderId
    }

    /** A view in a row of a list, laid out so that it is bound. */
    private fun row(rv: RecyclerView, position: Int, id: Int? = null): View {
        // The RecyclerView binds rows only after measure and layout. Without them
        // findViewHolderForAdapterPosition returns null and the !! fails. 1000 by 5000 pixels is
        // room for the rows these tests reach.
        rv.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(5000, MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1000, 5000)
        val item = rv.findViewHolderForAdapterPosition(position)!!.itemView
        return if (id == null) item else item.findViewById(id)
    }

    /**
     * Each status tab is an OrderListFragment keyed by its status argument; the tab that lists all
     * orders has a null status.
     */
    private fun tab(list: OrderListActivity, status: String?) = list.supportFragmentManager.fragments.filterIsInstance<OrderListFragment>()
        .first { it.arguments?.getString("status") == status }.view!!.findViewById<RecyclerView>(R.id.f_order_rv)

    private fun ids(list: OrderListActivity, status: String?) = (tab(list, status).adapter as OrderListAdapter).data.map { it.order_id }

    /**
     * Clicks the button of the latest dialog whose label is the app's OK string; the !! fails when
     * no such view exists.
     */
    private fun confirm(activity: Activity) = click(ShadowDialog.getLatestDialog().window!!.decorView.find(activity.getString(R.string.ok))!!)

    @Test
    fun listByStatusDetailAndCancel() {
        customer()
        val unpaid = order(6, "alipay")
        val paid = paid(order(4, "stripe"))
        // page 1 together with current "unpaid" is the extra pair these tests pass to open the
        // list on the unpaid tab.
        val list = launch(OrderListActivity::class.java, Intent().putExtra("page", 1).putExtra("current", "unpaid"))
        // The all tab lists the later order, the paid one, before the earlier unpaid one, and the
        // unpaid tab holds only the unpaid order.
        waitFor("the lists") { ids(list, null) == listOf(paid, unpaid) && ids(list, "unpaid") == listOf(unpaid) }
        // Tab index 2 is the paid tab; selecting it makes its fragment load its list.
        list.findViewById<TabLayout>(R.id.order_list_tab_layout).getTabAt(2)!!.select()
        waitFor("the paid list") { ids(list, "paid") == listOf(paid) }

        // The pay button on an unpaid row opens OrderDetailActivity instead of paying from the
        // list.
        click(row(tab(list, "unpaid"), 0, R.id.item_order_btn_pay)) // payment runs from the detail
        next(list, OrderDetailActivity::class.java)
        click(row(tab(list, "unpaid"), 0))
        val detail = next(list, OrderDetailActivity::class.java)
        // The pay bar is shown once the unpaid detail has loaded, so its visibility marks the end
        // of the load.
        waitFor("the detail") { detail.findViewById<View>(R.id.order_detail_ll_pay).visibility == View.VISIBLE }
        assertTrue(detail.findViewById<TextView>(R.id.order_detail_tv_address).text.contains("1 Main St"))
        click(detail.findViewById(R.id.order_detail_btn_cancel))
        // Cancelling asks for confirmation. After OK the detail screen closes and a toast reports
        // the cancellation.
        confirm(detail)
        waitFor("the cancel") { detail.isFinishing }
        assertEquals("The order has been cancelled", lastToast())
    }

    @Test
    fun cancelFromTheList() {
        customer()
        val unpaid = order(6, "alipay")
        val list = launch(OrderListActivity::class.java, Intent().putExtra("page", 1).putExtra("current", "unpaid"))
        waitFor("the unpaid list") { ids(list, "unpaid") == listOf(unpaid) }
        click(row(tab(list, "unpaid"), 0, R.id.item_order_btn_cancel))
        confirm(list)
        waitFor("the cancel") { ids(list, "unpaid").isEmpty() }
        assertEquals("The order has been cancelled", lastToast())
    }

    @Test
    fun aFailedPageIsAskedForAgain() {
        customer()
        order(6, "alipay")
        val list = launch(OrderListActivity::class.java, Intent().putExtra("page", 1).putExtra("current", "unpaid"))
        waitFor("the unpaid list") { ids(list, "unpaid").size == 1 }
        // The RecyclerView's parent is the refresh view that pull drags.
        val refresh = tab(list, "unpaid").parent as View
        // failNext makes the next orders request fail. The pulls repeat until the failure toast
        // shows, and then until a request asks for a page other than 1, which must be page 2.
        server.failNext("orders")
        waitFor("the failure") { pull(refresh); lastToast() == "Unavailable" }
        waitFor("the retry") { pull(refresh); server.lastForm("orders")!!["page"] != "1" }
        assertEquals("2", server.lastForm("orders")!!["page"])
    }

    @Test
    fun confirmReceiptAndReorder() {
        customer()
        val shipped = paid(order(4, "stripe"))
        // ship marks the paid order shipped and returns whether it did.
        assertTrue(server.ship(shipped))
        // page 3 together with current "shipped" is the extra pair that opens the list on the
        // shipped tab.
        val list = launch(OrderListActivity::class.java, Intent().putExtra("page", 3).putExtra("current", "shipped"))
        waitFor("the shipped list") { ids(list, "shipped") == listOf(shipped) }
        click(row(tab(list, "shipped"), 0, R.id.item_order_btn_confirm))
        confirm(list)
        waitFor("the receipt") { ids(list, "shipped").isEmpty() }
        assertEquals("Thank you, the order is completed", lastToast())

        val detail = launch(OrderDetailActivity::class.java, Intent().putExtra("id", shipped))
        val rv = detail.findViewById<RecyclerView>(R.id.order_detail_rv)
        waitFor("the detail") { rv.adapter!!.itemCount > 0 }
        // The add button on the first product row of the completed order's detail puts that
        // product back in the cart.
        click(row(rv, 0, R.id.item_product_btn_add))
        waitFor("the reorder") { lastToast() == "Added to your cart" }
        val cart = CartViewModel().apply { getCartList() }
        // The first product of the cart's first group must be product 4, the one that was ordered.
        assertEquals(4, done("the cart") { cart.cartData.value }.product_groups[0].products[0].product_id)
    }
}
