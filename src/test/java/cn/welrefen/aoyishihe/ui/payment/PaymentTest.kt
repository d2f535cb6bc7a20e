/*
 * Tests PaymentActivity with each payment method. The screen is launched with the PaymentInfo of a
 * really committed order, turned into JSON under the paymentInfo extra. order signs in and adds an
 * address only when first is true, so later orders in one test reuse that session. Bank transfer
 * shows its details in a dialog, cash on delivery goes straight to the finish screen, the SDK
 * methods end failed or cancelled, and Stripe goes through StripeActivity's card dialog. status
 * reads the order's status code back from the server to check whether a payment was recorded.
 */
package cn.welrefen.aoyishihe.ui.payment

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.ShopTest
import cn.welrefen.aoyishihe.bean.cloud.PaymentInfo
import cn.welrefen.aoyishihe.ui.address.AddressViewModel
import cn.welrefen.aoyishihe.ui.cart.vm.CheckoutViewModel
import cn.welrefen.aoyishihe.ui.order.vm.OrderDetailViewModel
import cn.welrefen.aoyishihe.ui.product.ProductDetailViewModel
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class PaymentTest : ShopTest() {

    /** Signs in with an address, then orders a phone case paid by the given method, through the app's ViewModels. */
    private fun order(code: String, first: Boolean = true): PaymentInfo {
        // Passing false skips sign-in and the address and reuses those from an earlier call in the
        // same test.
        if (first) {
            signIn()
            val address = AddressViewModel()
            address.createAddress("Alice", "", "13900001111", "86", "1 Long Street", null, null, null, 1, 44, null, null, null, 1)
            waitFor("address") { address.createAddressData.value != null }
        }
        val cart = ProductDetailViewModel()
        // Adds one of product 6 to the cart. The committed order must carry the chosen
        // payment_code, which is checked below.
        cart.addCart(6, "1", null, 0)
        waitFor("cart") { cart.addCartData.value != null }
        val payment = AddressViewModel()
        payment.updateCheckout("payment", code)
        waitFor("payment method") { payment.checkoutData.value != null }
        val checkout = CheckoutViewModel()
        checkout.commitOrder()
        waitFor("order") { checkout.commitOrderData.value != null }
        assertEquals(code, checkout.commitOrderData.value!!.payment_code)
        return checkout.commitOrderData.value!!
    }

    /** Opens the payment screen as the checkout does. */
    private fun pay(info: PaymentInfo) = launch(PaymentActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), PaymentActivity::class.java).putExtra("paymentInfo", Gson().toJson(info)))

    private fun status(orderId: Int): String {
        val vm = OrderDetailViewModel()
        vm.getDetail(orderId)
        waitFor("order detail") { vm.detailData.value != null }
        // A new OrderDetailViewModel is made for each call, so every check reads the status
        // returned by this getDetail call.
        return vm.detailData.value!!.order_status_code
    }

    /**
     * The finish screen is the next started activity, and its status text reports the outcome.
     */
    private fun finishStatus(payment: PaymentActivity) =
        next(payment, PaymentFinishActivity::class.java).findViewById<TextView>(R.id.payment_finish_tv_status).text.toString()

    @Test
    fun bankTransferShowsItsDetailsAndCashOnDeliveryTheFinishScreen() {
        val bank = order("bank_transfer")
        val payment = pay(bank)
        fun details() = ShadowDialog.getLatestDialog() as AlertDialog
        // The details dialog opens when the screen starts and shows the order's params_string
        // exactly.
        assertEquals(bank.payment_params.params_string, details().findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The negative button closes the dialog without paying, so the order stays unpaid. The pay
        // button then reopens the dialog, and the positive button confirms the transfer.
        click(details().getButton(DialogInterface.BUTTON_NEGATIVE))
        assertEquals("unpaid", status(bank.order_id))
        click(payment.findViewById(R.id.payment_btn_pay))
        click(details().getButton(DialogInterface.BUTTON_POSITIVE))
        waitFor("the transfer") { payment.isFinishing }
        assertEquals("Payment successful", finishStatus(payment))
        assertEquals("paid", status(bank.order_id))

        // Cash on delivery opens the finish screen and closes the payment screen at once, with no
        // dialog.
        val cod = pay(order("cod", false))
        assertEquals("Payment successful", finishStatus(cod))
        assertTrue(cod.isFinishing)
    }

    @Test
    fun sdkPaymentsFailOrAreCancelledAndNeverPay() {
        // Only the first method signs in; each later method places a new order on the same
        // account.
        for ((i, code) in listOf("alipay", "wechat_app", "pp_express", "union_pay").withIndex()) {
            val info = order(code, i == 0)
            val payment = pay(info)
            // Each SDK path ends in one of two ways: a started finish screen that reports failure,
            // or a cancellation toast with the pay button reading Try again. In both cases the
            // order must stay unpaid.
            waitFor(code) { shadowOf(payment).peekNextStartedActivity() != null || lastToast() == "Payment cancelled" }
            if (shadowOf(payment).peekNextStartedActivity() != null) assertEquals(code, "Payment failed", finishStatus(payment))
            else assertEquals("Try again", payment.findViewById<TextView>(R.id.payment_btn_pay).text.toString())
            assertEquals(code, "unpaid", status(info.order_id))
        }
    }

    @Test
    fun stripeCardDialogChecksItsFieldsAndTheCardIsDeclined() {
        val info = order("stripe")
        val payment = pay(info)
        val stripe = next(payment, StripeActivity::class.java)
        click(stripe.findViewById(R.id.v_title_toolbar_tv_menu))
        val dialog = ShadowDialog.getLatestDialog()
        // Clicking OK with fields empty raises a toast about the first missing field. Filling the
        // date, then the number, then the CVC moves the complaint along in that order.
        val ok = dialog.findViewById<View>(R.id.d_add_credit_btn_ok)
        click(ok)
        assertEquals("日期空", lastToast())
        dialog.findViewById<EditText>(R.id.d_add_credit_et_date).setText("12/30")
        click(ok)
        assertEquals("卡号空", lastToast())
        dialog.findViewById<EditText>(R.id.d_add_credit_et_number).setText("4242424242424242")
        click(ok)
        assertEquals("校验空", lastToast())
        dialog.findViewById<EditText>(R.id.d_add_credit_et_cvc).setText("123")
        click(ok)
        // callbacks/stripe gets this order's id and declines the card
        waitFor("stripe answer") { lastToast() == "Your card was declined" }
        // A declined card sets result code 500 on the card screen. Handing that result to the
        // payment screen opens a finish screen that reports failure.
        assertEquals(500, shadowOf(stripe).resultCode)
        shadowOf(payment).receiveResult(stripe.intent, 500, null)
        assertEquals("Payment failed", finishStatus(payment))
        assertEquals("unpaid", status(info.order_id))

        // An accepted card closes the card screen with OK
        server.setStripePaid(true)
        // The same dialog is still open with its fields filled, so OK sends the card again, and
        // this time it is accepted.
        click(ok)
        waitFor("the card screen to close") { stripe.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(stripe).resultCode)
    }
}
