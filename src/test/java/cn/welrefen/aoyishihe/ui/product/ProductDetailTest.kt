/*
 * Tests the product detail screen through a few helpers. open launches the screen for a product id
 * and waits for its name. sheet taps a bottom-bar button and returns the newest dialog's view.
 * find walks a view tree for a TextView with an exact text. The tests cover options and
 * add-to-cart, buy-now, the sign-in and stock refusals, failed loads, and the flash-sale
 * countdown, which is driven by pausing and resuming an activity controller while the main
 * looper's clock moves.
 */
package cn.welrefen.aoyishihe.ui.product

import android.app.Activity
import android.content.Intent
import android.os.Looper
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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class ProductDetailTest : ShopTest() {

    /**
     * Depth-first search: a TextView whose text matches returns itself, and a ViewGroup returns
     * the first match among its children in child order. Anything else returns null.
     */
    private fun View.find(text: String): View? = if (this is TextView && this.text.toString() == text) this
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).mapNotNull { g.getChildAt(it).find(text) }.firstOrNull() }

    private fun open(productId: Int, name: String): ProductDetailActivity {
        val detail = launch(ProductDetailActivity::class.java, Intent().putExtra("productId", productId))
        // The name only has to end the text, so any prefix shown before it is allowed.
        waitFor("the detail") { detail.findViewById<TextView>(R.id.product_detail_tv_name).text.endsWith(name) }
        return detail
    }

    /** Taps the bar button, and returns the option sheet it opens. */
    private fun sheet(detail: Activity, button: Int): View {
        click(detail.findViewById(button))
        return ShadowDialog.getLatestDialog().window!!.decorView
    }

    /**
     * Peeks rather than takes, so the same started intent can be read again; yields null when
     * nothing was started.
     */
    private fun started(from: Activity) = shadowOf(from).peekNextStartedActivity()?.component?.className

    /**
     * first() throws if the detail screen holds no ProductDetailFragment.
     */
    private fun fragment(detail: ProductDetailActivity) = detail.supportFragmentManager.fragments.filterIsInstance<ProductDetailFragment>().first()

    @Test
    fun pickOptionsAndAddToCartUpdatesTheTabBadge() {
        signIn()
        val main = launch(MainActivity::class.java)
        val detail = open(1, "Cotton T-shirt")
        val sheet = sheet(detail, R.id.product_detail_tv_add_cart)
        click(sheet.find("M")!!) // the size M variant is product 2
        waitFor("product 2") { detail.findViewById<TextView>(R.id.product_detail_tv_summary).text.contains("size M") }
        click(sheet.find("Box")!!)
        // The quantity of 2 checked below rests on this single plus tap.
        click(sheet.findViewById(R.id.dialog_options_tv_plus))
        click(sheet.findViewById(R.id.dialog_add_cart))
        waitFor("the toast") { lastToast() == detail.getString(R.string.add_cart_success) }

        // The badge is reached by position: the tab layout's first child holds the tabs, tab 3 is
        // the cart, and that tab's child 1 is the count text.
        val badge = ((main.findViewById<ViewGroup>(R.id.main_tab_layout).getChildAt(0) as ViewGroup).getChildAt(3) as ViewGroup).getChildAt(1) as TextView
        assertEquals(View.VISIBLE, badge.visibility)
        assertEquals("2", badge.text.toString())
        // A fresh CartViewModel fetches the cart itself, so the check does not depend on the
        // detail screen's state.
        val cart = CartViewModel().apply { getCartList() }
        waitFor("the cart") { cart.cartData.value != null }
        val line = cart.cartData.value!!.product_groups[0].products[0]
        // The cart line must be product 2, the size M variant, with quantity 2 and the Box
        // gift-wrap label.
        assertEquals(listOf(2, 2, "Gift wrap: Box"), listOf(line.product_id, line.quantity, line.option_label))
    }

    @Test
    fun buyNowReachesCheckout() {
        signIn()
        val detail = open(5, "Smartphone X")
        // With no option chosen, confirming the buy-now sheet must start CheckoutActivity.
        click(sheet(detail, R.id.product_detail_tv_buy_now).findViewById(R.id.dialog_add_cart))
        waitFor("checkout") { started(detail) == CheckoutActivity::class.java.name }
    }

    @Test
    fun signedOutOrOverStockAddsNothing() {
        val guest = open(7, "Wireless Headphones")
        // Signed out, confirming the sheet sends the guest to SignInActivity instead of adding to
        // the cart.
        click(sheet(guest, R.id.product_detail_tv_add_cart).findViewById(R.id.dialog_add_cart))
        assertEquals(SignInActivity::class.java.name, started(guest))

        signIn()
        val detail = open(7, "Wireless Headphones")
        val sheet = sheet(detail, R.id.product_detail_tv_add_cart)
        // Three plus taps raise the quantity past the stock named in the refusal below.
        repeat(3) { click(sheet.findViewById(R.id.dialog_options_tv_plus)) }
        click(sheet.findViewById(R.id.dialog_add_cart))
        waitFor("the refusal") { lastToast() == "Only 3 of Wireless Headphones left in stock" }
    }

    @Test
    fun failedDetailIsToldOnceAndTheWishlistWaitsForIt() {
        signIn()
        // Only the first products/1 request fails, so the screen opens on an error toast with no
        // detail loaded.
        server.failNext("products/1")
        val detail = launch(ProductDetailActivity::class.java, Intent().putExtra("productId", 1))
        waitFor("the error") { lastToast() == "Unavailable" }
        click(detail.findViewById(R.id.product_detail_v_collect)) // no detail yet: the tap does nothing

        // A second failed answer is told as the first was: once by the screen, once by its detail part
        val told = ShadowToast.shownToastCount()
        server.failNext("products/1")
        // Calling requestData directly reloads product 1 through the fragment, which meets the
        // second planted failure.
        fragment(detail).requestData(1)
        waitFor("the second error") { ShadowToast.shownToastCount() >= told + 2 }
        // The wait accepts two or more toasts; this equality then rules out a third.
        assertEquals(told + 2, ShadowToast.shownToastCount())
    }

    @Test
    fun flashCountdownKeepsToTheSaleEnd() {
        val looper = shadowOf(Looper.getMainLooper())
        // A controller, unlike launch, lets the test pause and resume the screen while the looper
        // clock moves.
        val screen = Robolectric.buildActivity(ProductDetailActivity::class.java, Intent().putExtra("productId", 1)).setup()
        val detail = screen.get()
        // away pauses, moves the main looper's clock on by the given time, resumes, and then runs
        // whatever is due, which stands for time spent in the background.
        fun away(time: Duration) = screen.pause().also { looper.idleFor(time) }.resume().also { looper.idle() }
        try {
            val count = detail.findViewById<TextView>(R.id.product_detail_tv_flash_count)
            waitFor("the countdown") { count.text.startsWith("47:59") } // the T-shirt's sale has 48 hours
            away(Duration.ofHours(1))
            // One hour away must take 47:59 to 46:59, so the countdown follows the sale end and
            // does not freeze while the screen is paused.
            assertTrue(count.text.toString(), count.text.startsWith("46:59"))

            // Size M is product 2, with no sale: the T-shirt's countdown stays stopped after a pause
            click(sheet(detail, R.id.product_detail_tv_add_cart).find("M")!!)
            waitFor("product 2") { detail.findViewById<TextView>(R.id.product_detail_tv_summary).text.contains("size M") }
            // The shown-dialog count is taken before the 48 hours and compared afterwards, when
            // the T-shirt's sale would have ended.
            val dialogs = ShadowDialog.getShownDialogs().size
            away(Duration.ofHours(48))
            assertEquals(dialogs, ShadowDialog.getShownDialogs().size) // no request

            // A two-second sale ends, and the product is shown as it is now, without the sale
            val sale = detail.viewModel.productDetailData.value!!.apply { flash_seconds = 2 }
            detail.viewModel.productDetailData.value = sale
            val flash = detail.findViewById<View>(R.id.product_detail_ll_flash)
            assertEquals(View.VISIBLE, flash.visibility)
            // Three seconds passes that sale end; the screen must then swap in a newly loaded
            // value and hide the flash block.
            looper.idleFor(Duration.ofSeconds(3))
            waitFor("the product again") { detail.viewModel.productDetailData.value !== sale && flash.visibility == View.GONE }
        } finally {
            // The finally block tears the activity down even when an assertion above fails.
            screen.pause().stop().destroy()
        }
    }
}
