/*
 * Checks the cart screen's total, selection, quantity buttons and deletion, using products put in
 * the cart beforehand through the product detail view model. Each test signs in, adds products,
 * and then calls openCart, which launches the cart and waits for its adapter to hold rows. row
 * lays the list out so that a given row is bound before its controls are clicked. Positions count
 * seller header rows as well as product rows. Totals are compared as the exact text of the amount
 * view.
 */
package cn.welrefen.aoyishihe.ui.cart

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.ShopTest
import cn.welrefen.aoyishihe.ui.cart.adapter.CartMultiAdapter
import cn.welrefen.aoyishihe.ui.product.ProductDetailViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class CartTest : ShopTest() {

    private lateinit var cart: CartActivity

    /**
     * Depth-first search for a TextView with exactly this text; it returns the first match or
     * null, and is used to reach a dialog button by its label.
     */
    private fun View.find(text: String): View? = if (this is TextView && this.text.toString() == text) this
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).mapNotNull { g.getChildAt(it).find(text) }.firstOrNull() }

    /** Puts a product in the cart through the detail screen's ViewModel. */
    private fun add(productId: Int, quantity: Int, option: String? = null) {
        // The quantity goes in as text, which is the form addCart takes.
        val viewModel = ProductDetailViewModel().apply { addCart(productId.toLong(), quantity.toString(), option, 0) }
        waitFor("adding $productId") { viewModel.addCartData.value != null }
    }

    private fun openCart() {
        cart = launch(CartActivity::class.java)
        // Waits for at least one row, so openCart is only called with a non-empty cart.
        waitFor("the cart") { adapter().data.isNotEmpty() }
    }

    private fun adapter() = cart.findViewById<RecyclerView>(R.id.f_cart_rv).adapter as CartMultiAdapter

    private fun <T : View> cart(id: Int) = cart.findViewById<T>(id)

    /** A view in a row of the cart list, laid out so that it is bound. */
    private fun row(position: Int, id: Int): View {
        val rv = cart<RecyclerView>(R.id.f_cart_rv)
        // The 5000-high layout binds every row of these short carts;
        // findViewHolderForAdapterPosition gives null for a row left unbound, and the !! below
        // would then throw.
        rv.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(5000, MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1000, 5000)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)
    }

    /**
     * Waits for an exact match, including the currency sign and two decimals.
     */
    private fun amount(text: String) = waitFor("amount $text") { cart<TextView>(R.id.f_cart_tv_amount).text == text }

    @Test
    fun selectQuantityAndDelete() {
        signIn()
        add(4, 1)
        add(6, 1)
        openCart() // rows: Sunny Store, Rain Jacket ¥349, Tech Corner, Phone Case ¥49
        // Both products are ticked: 349 + 49 = 398.00.
        amount("¥398.00")
        // Unticking the jacket at position 1 leaves only the case, 49.00, and clears the
        // select-all box.
        click(row(1, R.id.item_cart_check))
        amount("¥49.00")
        assertFalse(cart<CheckBox>(R.id.f_cart_cb_all).isChecked)

        // The case goes to 2 x 49 = 98.00, and the checkout button's count follows that quantity,
        // 2.
        click(row(3, R.id.item_cart_tv_plus))
        amount("¥98.00")
        assertEquals(cart.getString(R.string.goto_checkout) + "(2)", cart<TextView>(R.id.f_cart_tv_pay).text.toString())

        click(row(1, R.id.item_cart_ic_del))
        // The delete confirmation's OK button is found by its label text.
        click(ShadowDialog.getLatestDialog().window!!.decorView.find(cart.getString(R.string.ok))!!)
        // Removing the jacket also removes the Sunny Store header, so two rows remain: Tech Corner
        // and Phone Case.
        waitFor("the deletion") { adapter().data.size == 2 }
        assertEquals("Phone Case", (row(1, R.id.item_cart_tv_name) as TextView).text.toString())
    }

    @Test
    fun quantityStaysWithinMinimumAndStock() {
        signIn()
        add(7, 2, "{71:711},")
        add(8, 2)
        openCart() // rows: Wireless Headphones ¥499 (3 in stock), Sunny Store, Ceramic Mug ¥39 (sold in pairs)
        // 2 x 499 + 2 x 39 = 998 + 78 = 1076.00.
        amount("¥1076.00")
        // The mug is already at its pair minimum, so minus changes nothing, and plus on the
        // headphones gives 3 x 499 + 78 = 1575.00.
        click(row(2, R.id.item_cart_tv_minus))
        click(row(0, R.id.item_cart_tv_plus))
        amount("¥1575.00")
        // The refused minus shows no toast.
        assertEquals(null, lastToast())
        // A fourth pair of headphones would pass the 3 in stock, so it is refused with a toast.
        click(row(0, R.id.item_cart_tv_plus))
        waitFor("the refusal") { lastToast() == "Only 3 of Wireless Headphones left in stock" }
    }
}
