/*
 * Starts a one-time PayPal payment through the Braintree SDK and maps its outcome onto the shared
 * payment callback. A BraintreeFragment is built from the server-supplied authorization string and
 * three listeners are attached to it. Only then is the request sent. The result is never returned
 * from executePay; it reaches the caller later through whichever listener fires.
 */
package cn.welrefen.aoyishihe.payment.method

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.cloud.PaymentInfo
import cn.welrefen.aoyishihe.payment.base.AbstractPayment
import cn.welrefen.aoyishihe.payment.base.IPaymentCallback
import cn.welrefen.aoyishihe.ui.AbstractActivity

import com.braintreepayments.api.BraintreeFragment
import com.braintreepayments.api.exceptions.InvalidArgumentException
import com.braintreepayments.api.interfaces.BraintreeCancelListener
import com.braintreepayments.api.interfaces.BraintreeErrorListener
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener
import com.braintreepayments.api.models.PayPalRequest

/**
 * PayPalPayment executor
 */
class PayPal : AbstractPayment() {

    override fun executePay(activity: AbstractActivity, paymentInfo: PaymentInfo, callback: IPaymentCallback) {
        try {
            // newInstance throws InvalidArgumentException when it rejects the authorization
            // string. The catch below reports that as a failure with code 0, and no request is
            // sent.
            val fragment = BraintreeFragment.newInstance(activity, paymentInfo.payment_params.params_string)
            fragment.addListener(PaymentMethodNonceCreatedListener {
                // On success the message passed on is the nonce's description, not a localized
                // string.
                callback.onPaymentSuccess(it.description)
            })
            fragment.addListener(BraintreeCancelListener {
                callback.onPaymentCanceled(activity.getString(R.string.pay_canceled))
            })
            fragment.addListener(BraintreeErrorListener {
                callback.onPaymentFailed(activity.getString(R.string.pay_failed), 0)
            })
            // Amount and currency are copied unchanged from the payment params, and the "sale"
            // intent asks for immediate capture.
            val payPalRequest = PayPalRequest(paymentInfo.payment_params.total)
                    .currencyCode(paymentInfo.payment_params.currency)
                    .intent("sale")
            com.braintreepayments.api.PayPal.requestOneTimePayment(fragment, payPalRequest)
        } catch (e: InvalidArgumentException) {
            callback.onPaymentFailed("", 0)
        }
    }
}
