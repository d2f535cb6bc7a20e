/*
 * Hands a card payment to StripeActivity and turns that activity's result into callback calls. The
 * whole PaymentInfo is serialized to JSON with Gson and placed in the intent extras. The answer
 * comes back through the activity's result listener, matched by request code 100.
 */
package cn.welrefen.aoyishihe.payment.method

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.cloud.PaymentInfo
import cn.welrefen.aoyishihe.payment.base.AbstractPayment
import cn.welrefen.aoyishihe.payment.base.IPaymentCallback
import cn.welrefen.aoyishihe.ui.AbstractActivity
import cn.welrefen.aoyishihe.ui.payment.StripeActivity

import com.google.gson.Gson

/**
 * StripePayment Executor
 */
class Stripe : AbstractPayment() {

    override fun executePay(activity: AbstractActivity, paymentInfo: PaymentInfo, callback: IPaymentCallback) {
        val intent = Intent(activity, StripeActivity::class.java)
        val bundle = Bundle()
        bundle.putString("paymentInfo", Gson().toJson(paymentInfo))
        // order_id is stored as its own int extra as well as inside the JSON.
        bundle.putInt("orderId", paymentInfo.order_id)
        intent.putExtras(bundle)
        activity.startActivityForResult(intent, 100)
        // Results with any request code other than 100 are ignored.
        activity.setOnActivityResultListener { requestCode, resultCode, _ ->
            when (requestCode) {
                100 -> when (resultCode) {
                    Activity.RESULT_OK -> {
                        callback.onPaymentSuccess(activity.getString(R.string.pay_success))
                    }
                    Activity.RESULT_CANCELED -> {
                        callback.onPaymentCanceled(activity.getString(R.string.pay_canceled))
                    }
                    // A result code of 500 is reported as failure. Any other result code falls
                    // through the when, so no callback is made for it.
                    500 -> {
                        callback.onPaymentFailed(activity.getString(R.string.pay_failed), 0)
                    }
                }
            }
        }
    }
}
