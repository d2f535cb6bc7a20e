package cn.welrefen.aoyishihe.ui.product

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.ShopTest
import cn.welrefen.aoyishihe.ui.account.SignInActivity
import cn.welrefen.aoyishihe.ui.cart.CheckoutActivity
import cn.welrefen.aoyishihe.ui.cart.vm.CartViewModel
import cn.welrefen.aoyishihe.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ProductDetailTest : ShopTest() {

    private fun View.find(text: String): View? = if (this is TextView && this.text.toString() == text) this
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).mapNotNull { g.getChildAt(it).find(text) }.firstOrNull() }

    private fun open(productId: Int, name: String): ProductDetailActivity {
        val detail = launch(ProductDetailActivity::class.java, Intent().putExtra("productId", productId))
        waitFor("the detail") { detail.findViewById<TextView>(R.id.product_detail_tv_name).text.endsWith(name) }
        return detail
    }

    /** Taps the bar button, and returns the option sheet it opens. */
    private fun sheet(detail: Activity, button: Int): View {
        click(detail.findViewById(button))
        return ShadowDialog.getLatestDialog().window!!.decorView
    }

    private fun started(from: Activity) = shadowOf(from).peekNextStartedActivity()?.component?.className

    @Test
    fun pickOptionsAndAddToCartUpdatesTheTabBadge() {
        signIn()
        val main = launch(MainActivity::class.java)
        val detail = open(1, "Cotton T-shirt")
        val sheet = sheet(detail, R.id.product_detail_tv_add_cart)
        click(sheet.find("M")!!) // the size M variant is product 2
        waitFor("product 2") { detail.findViewById<TextView>(R.id.product_detail_tv_summary).text.contains("size M") }
        click(sheet.find("Box")!!)
        click(sheet.findViewById(R.id.dialog_options_tv_plus))
        click(sheet.findViewById(R.id.dialog_add_cart))
        waitFor("the toast") { lastToast() == detail.getString(R.string.add_cart_success) }

        val badge = ((main.findViewById<ViewGroup>(R.id.main_tab_layout).getChildAt(0) as ViewGroup).getChildAt(3) as ViewGroup).getChildAt(1) as TextView
        assertEquals(View.VISIBLE, badge.visibility)
        assertEquals("2", badge.text.toString())
        val cart = CartViewModel().apply { getCartList() }
        waitFor("the cart") { cart.cartData.value != null }
        val line = cart.cartData.value!!.product_groups[0].products[0]
        assertEquals(listOf(2, 2, "Gift wrap: Box"), listOf(line.product_id, line.quantity, line.option_label))
    }

    @Test
    fun buyNowReachesCheckout() {
        signIn()
        val detail = open(5, "Smartphone X")
        click(sheet(detail, R.id.product_detail_tv_buy_now).findViewById(R.id.dialog_add_cart))
        waitFor("checkout") { started(detail) == CheckoutActivity::class.java.name }
    }

    @Test
    fun signedOutOrOverStockAddsNothing() {
        val guest = open(7, "Wireless Headphones")
        click(sheet(guest, R.id.product_detail_tv_add_cart).findViewById(R.id.dialog_add_cart))
        assertEquals(SignInActivity::class.java.name, started(guest))

        signIn()
        val detail = open(7, "Wireless Headphones")
        val sheet = sheet(detail, R.id.product_detail_tv_add_cart)
        repeat(3) { click(sheet.findViewById(R.id.dialog_options_tv_plus)) }
        click(sheet.findViewById(R.id.dialog_add_cart))
        waitFor("the refusal") { lastToast() == "Only 3 of Wireless Headphones left in stock" }
    }
}
