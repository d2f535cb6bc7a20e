/*
 * Runs the checkout screen end to end. Cart contents, addresses and a coupon are set up through
 * view models, each picker the checkout opens is driven, and the summary and total are checked
 * after each choice until the order is submitted. pick links a picker to the checkout by
 * forwarding the result code and intent the picker set when it finished, since the test host
 * passes no results by itself. rows and row lay a list out and find a row by any text inside it.
 * The other two tests cover refusals, and pickers opened while the checkout failed to load, along
 * with a seller-row rebinding case and the Chinese coupon label.
 */
package cn.welrefen.aoyishihe.ui.cart

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.ShopTest
import cn.welrefen.aoyishihe.bean.cloud.CheckoutBean
import cn.welrefen.aoyishihe.ui.cart.adapter.CheckoutMultiProductAdapter
import cn.welrefen.aoyishihe.utils.preferences.AppPreferences
import cn.welrefen.aoyishihe.ui.address.AddressViewModel
import cn.welrefen.aoyishihe.ui.address.SelectAddressActivity
import cn.welrefen.aoyishihe.ui.payment.PaymentActivity
import cn.welrefen.aoyishihe.ui.payment.SelectPaymentActivity
import cn.welrefen.aoyishihe.ui.personal.vm.TakeCouponViewModel
import cn.welrefen.aoyishihe.ui.product.ProductDetailViewModel
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CheckoutTest : ShopTest() {

    private fun rows(rv: RecyclerView): List<View> {
        rv.itemAnimator = null
        // Same fixed layout as elsewhere, but 4000 high, so that the checkout's longer product
        // list is fully bound.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /**
     * True if this view or any view below it is a TextView with exactly this text.
     */
    private fun View.has(text: String): Boolean =
        this is TextView && this.text.toString() == text || this is ViewGroup && (0 until childCount).any { getChildAt(it).has(text) }

    /**
     * first throws NoSuchElementException when no laid-out row holds the text.
     */
    private fun row(activity: Activity, rv: Int, text: String) = rows(activity.findViewById(rv)).first { it.has(text) }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Opens the picker that the checkout started, lets it act, and hands its result back to the checkout. */
    private fun <A : Activity> pick(checkout: CheckoutActivity, type: Class<A>, act: (A) -> Unit) {
        val picker = next(checkout, type)
        act(picker)
        waitFor(type.simpleName) { picker.isFinishing }
        // Whatever the picker set, the result code and data intent, goes back to the checkout
        // unchanged.
        shadowOf(checkout).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // The condition already holds; the call gives the checkout a turn to handle the result
        // before the caller reads its views.
        waitFor { true }
    }

    private fun addToCart(productId: Long, quantity: Int, options: String? = null) {
        val vm = ProductDetailViewModel()
        vm.addCart(productId, quantity.toString(), options, 0)
        waitFor("cart") { vm.addCartData.value != null }
        // The server's message is the failure text when the error code is not 200.
        assertEquals(vm.addCartData.value!!.message, 200, vm.addCartData.value!!.errorCode)
    }

    private fun addAddress(name: String) {
        val vm = AddressViewModel()
        vm.createAddress(name, "", "13900001111", "86", "1 Long Street", null, null, null, 1, 44, null, null, null, 0)
        waitFor("address") { vm.createAddressData.value != null }
    }

    private fun openCheckout(): CheckoutActivity {
        val checkout = launch(CheckoutActivity::class.java)
        // The amount gains its currency sign only once the checkout data has arrived.
        waitFor("checkout") { text(checkout, R.id.checkout_tv_amount).contains("¥") }
        return checkout
    }

    @Test
    fun eachChoiceChangesTheCheckoutThenSubmitGivesAnOrder() {
        signIn()
        addToCart(1, 3)            // the shop's own T-shirts, 3 x 75
        addToCart(4, 1)            // Sunny Store's jacket, 349
        addToCart(5, 1, "{51:511}") // Tech Corner's phone, 2999, 3000 reward points allowed
        addAddress("Alice")
        addAddress("Bob")
        val coupon = TakeCouponViewModel()
        coupon.takeCoupon(1)
        waitFor("coupon") { coupon.resultData.value != null }

        val checkout = openCheckout()
        // The first address added is the one the checkout starts with.
        assertTrue(text(checkout, R.id.checkout_tv_receiver).startsWith("Alice"))
        assertEquals("Total: ¥3599.00", text(checkout, R.id.checkout_tv_amount))

        click(checkout.findViewById(R.id.checkout_ll_address))
        pick(checkout, SelectAddressActivity::class.java) {
            waitFor("addresses") { rows(it.findViewById(R.id.common_rv)).size == 2 }
            // Ticking the second row picks Bob, and the picker then finishes.
            click(rows(it.findViewById(R.id.common_rv))[1].findViewById(R.id.item_address_check))
        }
        assertTrue(text(checkout, R.id.checkout_tv_receiver).startsWith("Bob"))

        click(checkout.findViewById(R.id.checkout_ll_payment))
        pick(checkout, SelectPaymentActivity::class.java) {
            click(row(it, R.id.common_rv, "Cash on delivery").findViewById(R.id.item_select_payment_check))
        }
        assertEquals("Cash on delivery", text(checkout, R.id.checkout_tv_payment_method))

        click(checkout.findViewById(R.id.checkout_ll_shipping))
        // Free shipping covers the shop's own products; the two sellers keep their own standard
        // delivery, as the combined text shows.
        pick(checkout, SelectShippingActivity::class.java) { click(row(it, R.id.common_rv, "Free shipping (orders from ¥200)")) }
        assertEquals("Free shipping (orders from ¥200), Sunny Store: Standard delivery, Tech Corner: Standard delivery",
            text(checkout, R.id.checkout_tv_shipping_method))

        // The per-seller shipping row of the product list
        click(row(checkout, R.id.checkout_product_rv, "Sunny Store").findViewById(R.id.item_cart_storeinfo))
        pick(checkout, SelectShippingActivity::class.java) { click(row(it, R.id.common_rv, "Express delivery")) }
        assertTrue(text(checkout, R.id.checkout_tv_shipping_method).contains("Sunny Store: Express delivery"))
        assertEquals("Express delivery", row(checkout, R.id.checkout_product_rv, "Sunny Store").findViewById<TextView>(R.id.item_cart_store).text)
        // Express for Sunny Store adds 2 to the total: 3599.00 becomes 3601.00.
        assertEquals("Total: ¥3601.00", text(checkout, R.id.checkout_tv_amount))

        click(checkout.findViewById(R.id.checkout_ll_coupon))
        pick(checkout, SelectCouponActivity::class.java) {
            click(row(it, R.id.common_rv, "10% off orders over ¥100").findViewById(R.id.item_select_coupon_cb))
        }
        assertEquals("Used", text(checkout, R.id.checkout_tv_coupon))
        // The 10% comes off the products only: (225 + 349 + 2999) x 0.1 = 357.30, and 3601.00 -
        // 357.30 = 3243.70.
        assertEquals("Total: ¥3243.70", text(checkout, R.id.checkout_tv_amount))

        click(checkout.findViewById(R.id.checkout_ll_gift_card))
        pick(checkout, GiftCardActivity::class.java) {
            it.findViewById<EditText>(R.id.gift_card_et_code).type("GIFT50")
            click(it.findViewById(R.id.gift_card_btn_ok))
        }
        // The total is not checked here; the gift card's effect is part of the check after the
        // comment.
        assertEquals("Used", text(checkout, R.id.checkout_tv_gift_card))

        click(checkout.findViewById(R.id.checkout_ll_reward))
        pick(checkout, RewardActivity::class.java) {
            it.findViewById<EditText>(R.id.reward_et_score).type("100")
            click(it.findViewById(R.id.reward_btn_ok))
        }
        assertEquals("100 points used", text(checkout, R.id.checkout_tv_reward))

        click(checkout.findViewById(R.id.checkout_ll_comment))
        pick(checkout, CommentActivity::class.java) {
            it.findViewById<EditText>(R.id.comment_et).type("Leave at the door")
            click(it.findViewById(R.id.comment_btn_ok))
        }
        assertEquals("Leave at the door", text(checkout, R.id.checkout_tv_comment))
        // The gift card and the 100 points together take 150 off: 3243.70 - 150 = 3093.70.
        assertEquals("Total: ¥3093.70", text(checkout, R.id.checkout_tv_amount))

        click(checkout.findViewById(R.id.checkout_tv_commit))
        // A sent order finishes the checkout and opens the payment screen with the chosen method.
        waitFor("order") { checkout.isFinishing }
        val payment = next(checkout, PaymentActivity::class.java)
        assertTrue(text(payment, R.id.payment_tv_method).endsWith("Cash on delivery"))
    }

    @Test
    fun checkoutRefusesWhatTheOrderCannotTake() {
        signIn()
        addToCart(8, 2)
        val checkout = openCheckout()
        // No address yet: the order is not sent
        click(checkout.findViewById(R.id.checkout_tv_commit))
        // The missing-address toast is compared as a literal string, not as a resource.
        assertEquals("未填写地址", lastToast())
        assertFalse(checkout.isFinishing)

        // A wrong gift card code and more points than the products allow keep their screens open
        click(checkout.findViewById(R.id.checkout_ll_gift_card))
        val gift = next(checkout, GiftCardActivity::class.java)
        gift.findViewById<EditText>(R.id.gift_card_et_code).type("NOPE")
        click(gift.findViewById(R.id.gift_card_btn_ok))
        waitFor("gift card answer") { lastToast() == gift.getString(R.string.gift_cart_unuseable) }
        assertFalse(gift.isFinishing)

        click(checkout.findViewById(R.id.checkout_ll_reward))
        val reward = next(checkout, RewardActivity::class.java)
        reward.findViewById<EditText>(R.id.reward_et_score).type("10")
        click(reward.findViewById(R.id.reward_btn_ok))
        // The mug allows no reward points at all, so even 10 points are refused.
        waitFor("reward answer") { lastToast() == "You can use at most 0 points for this order" }
        assertFalse(reward.isFinishing)
    }

    @Test
    fun pickersWaitForTheCheckoutAndKeepWhatIsPicked() {
        signIn()
        addToCart(8, 2)
        // The next checkout request fails, so the screen has no checkout data.
        server.failNext("checkout")
        val checkout = launch(CheckoutActivity::class.java)
        waitFor("the failed checkout") { lastToast() == "Unavailable" }
        click(checkout.findViewById(R.id.checkout_ll_address))
        click(checkout.findViewById(R.id.checkout_ll_comment))
        // Without that data, the address and comment rows start nothing.
        assertNull(shadowOf(checkout).nextStartedActivity)

        // A tick on a method that the server did not select stays
        val shipping = launch(SelectShippingActivity::class.java, Intent(checkout, SelectShippingActivity::class.java)
            .putExtra("shipping", """[{"code":"a","title":"Standard","selected":true},{"code":"b","title":"Express"}]"""))
        // The server marked Standard as selected; ticking Express must move the tick.
        click(rows(shipping.findViewById(R.id.common_rv))[1].findViewById(R.id.item_cart_check))
        assertEquals(listOf(false, true), rows(shipping.findViewById(R.id.common_rv)).map { it.findViewById<CheckBox>(R.id.item_cart_check).isChecked })

        // A seller row that shows one seller's method shows none once recycled for a seller without one
        val methods = Gson().fromJson("""[{"seller_id":1,"methods":[{"title":"Express","selected":true}]}]""", Array<CheckoutBean.ShippingMethodsBean>::class.java)
        // The adapter is built directly with sellers 1 and 2, and only seller 1 has a shipping
        // method.
        val sellers = CheckoutMultiProductAdapter(listOf(1, 2).map { CheckoutBean.ProductGroupsBean.SellerBean().apply { seller_id = it } }, methods.toList())
        val seller = sellers.onCreateViewHolder(FrameLayout(checkout), 1)
        // One holder is bound to seller 1 and then reused for seller 2, which must clear the text
        // set for seller 1.
        sellers.onBindViewHolder(seller, 0)
        sellers.onBindViewHolder(seller, 1)
        assertEquals("", seller.getView<TextView>(R.id.item_cart_store).text.toString())

        // A 15% coupon reads 8.5 tenths of the price in Chinese
        AppPreferences.instance.language = "zh-CN"
        val coupons = launch(SelectCouponActivity::class.java, Intent(checkout, SelectCouponActivity::class.java)
            .putExtra("coupon", """[{"coupon_id":9,"name":"15% off","type":"P","discount":15}]"""))
        // The Chinese label states the share paid in tenths: (100 - 15) / 10 = 8.5.
        assertTrue(rows(coupons.findViewById(R.id.common_rv))[0].has(coupons.getString(R.string.coupon_off, "8.5")))
    }
}
