/*
 * Runs one order's payment: the launching intent carries a PaymentInfo as JSON, and the screen
 * shows its method and order number, then starts paying at once. executePayment picks the handler
 * class that matches payment_code, gets an instance from the factory and passes it this activity
 * and the shared paymentCallback. Each callback result goes to one of three handlers. Success
 * opens PaymentFinishActivity with code 1 and closes this screen. Failure opens it with code 2 but
 * leaves this screen open underneath. Cancel only shows a toast and relabels the pay button for a
 * retry.
 */
package cn.welrefen.aoyishihe.ui.payment

import android.os.Bundle

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.bean.cloud.PaymentInfo
import cn.welrefen.aoyishihe.enums.PaymentMethod
import cn.welrefen.aoyishihe.payment.PaymentFactory
import cn.welrefen.aoyishihe.payment.base.IPaymentCallback
import cn.welrefen.aoyishihe.payment.method.Alipay
import cn.welrefen.aoyishihe.payment.method.Bank
import cn.welrefen.aoyishihe.payment.method.PayPal
import cn.welrefen.aoyishihe.payment.method.Stripe
import cn.welrefen.aoyishihe.payment.method.UnionPay
import cn.welrefen.aoyishihe.payment.method.WechatPay
import cn.welrefen.aoyishihe.rx.RxBus
import cn.welrefen.aoyishihe.rx.RxEvents
import cn.welrefen.aoyishihe.ui.payment.vm.PaymentViewModel
import cn.welrefen.aoyishihe.utils.toastShort

import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_payment.*

class PaymentActivity : ArchActivity<PaymentViewModel>() {

    // Every call to executePayment, including retries from the pay button, creates its handler
    // through this one factory.
    private val paymentFactory = PaymentFactory()

    // Assigned only when the intent has extras; the listeners that read it are attached after that
    // assignment.
    private lateinit var paymentInfo: PaymentInfo

    override fun setContentLayout(): Int {
        return R.layout.activity_payment
    }

    override fun initView() {
        immersiveStyle()
        // With no extras, the layout shows, but no listeners are attached and no payment starts.
        if (intent.extras == null) return

        paymentInfo = Gson().fromJson(intent.extras!!.getString("paymentInfo"), PaymentInfo::class.java)
        // Shows the display name payment_method, not payment_code, which is what executePayment
        // dispatches on.
        val paymentMethod = "${getString(R.string.pay_method)}:${paymentInfo.payment_method}"
        payment_tv_method.text = paymentMethod

        payment_tv_id.text = String.format(getString(R.string.order_number), paymentInfo.number)

        // A tap runs the same dispatch again, which is how a retry after cancel or failure
        // happens.
        payment_btn_pay.setOnClickListener { executePayment(paymentInfo) }
        payment_tv_cancel.setOnClickListener { finish() }

        // Payment starts as soon as the screen opens, without waiting for a tap.
        executePayment(paymentInfo)

        // This is still posted for delivery and free orders, because finish() inside handleSuccess
        // does not stop initView from continuing.
        RxBus.post(RxEvents.UpdateCart())
    }

    // Every method answers the same way, whatever its message or code.
    private val paymentCallback = object : IPaymentCallback {
        override fun onPaymentSuccess(msg: String) {
            handleSuccess()
        }

        override fun onPaymentFailed(msg: String, code: Int) {
            handleFailed()
        }

        override fun onPaymentCanceled(msg: String) {
            handleCancel()
        }
    }

    // Dispatches on payment_code. Online methods and bank transfer wait for their callback;
    // delivery and free orders need no online step and go straight to success. An unmatched code
    // does nothing.
    private fun executePayment(paymentInfo: PaymentInfo) {
        // Branches are checked in order, so the first code that matches wins.
        if (paymentInfo.payment_code == PaymentMethod.ALIPAY.code) {
            paymentFactory.createPayment(Alipay::class.java)
                    .executePay(this, paymentInfo, paymentCallback)
        } else if (paymentInfo.payment_code == PaymentMethod.WECHAT.code) {
            paymentFactory.createPayment(WechatPay::class.java)
                    .executePay(this, paymentInfo, paymentCallback)
        } else if (paymentInfo.payment_code == PaymentMethod.PAYPAL.code) {
            paymentFactory.createPayment(PayPal::class.java)
                    .executePay(this, paymentInfo, paymentCallback)
        } else if (paymentInfo.payment_code == PaymentMethod.STRIPE.code) {
            paymentFactory.createPayment(Stripe::class.java)
                    .executePay(this, paymentInfo, paymentCallback)
        } else if (paymentInfo.payment_code == PaymentMethod.UNION.code) {
            paymentFactory.createPayment(UnionPay::class.java)
                    .executePay(this, paymentInfo, paymentCallback)
        } else if (paymentInfo.payment_code == PaymentMethod.BANK.code) {
            paymentFactory.createPayment(Bank::class.java)
                    .executePay(this, paymentInfo, paymentCallback)
        } else if (paymentInfo.payment_code == PaymentMethod.DELIVERY.code) {
            handleSuccess()
        } else if (paymentInfo.payment_code == PaymentMethod.FREE.code) {
            handleSuccess()
        }
    }

    private fun handleSuccess() {
        // Code 1 tells PaymentFinishActivity to show success. Finishing here means Back from the
        // result screen does not return to a paid order.
        launchActivity(PaymentFinishActivity::class.java, Bundle().apply { putInt("code", 1) })
        finish()
    }

    private fun handleFailed() {
        // Code 2 means failure. This screen is not finished, so closing the result screen brings
        // the user back here to retry.
        launchActivity(PaymentFinishActivity::class.java, Bundle().apply { putInt("code", 2) })
    }

    private fun handleCancel() {
        toastShort(this, R.string.pay_canceled)
        // The label changes but the click listener stays the same, so the button still reruns
        // executePayment.
        payment_btn_pay.setText(R.string.try_again)
    }
}
