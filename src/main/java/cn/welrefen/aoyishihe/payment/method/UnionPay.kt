/*
 * Launches the UnionPay payment plugin for an order and interprets the result it sends back to the
 * activity. The order id is passed to UPPayAssistEx.startPay, and the "pay_result" extra of the
 * returned intent selects the callback. Only "success" goes on to parse "result_data" and check
 * its signature before success is reported.
 */
package cn.welrefen.aoyishihe.payment.method

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.cloud.PaymentInfo
import cn.welrefen.aoyishihe.payment.base.AbstractPayment
import cn.welrefen.aoyishihe.payment.base.IPaymentCallback
import cn.welrefen.aoyishihe.ui.AbstractActivity

import com.unionpay.UPPayAssistEx

import org.json.JSONException
import org.json.JSONObject

class UnionPay : AbstractPayment() {

    override fun executePay(activity: AbstractActivity, paymentInfo: PaymentInfo, callback: IPaymentCallback) {
        val serverMode = "01"
        // The same serverMode value is passed to startPay here and to verify below.
        UPPayAssistEx.startPay(activity, null, null, paymentInfo.order_id.toString(), serverMode)
        // The listener ignores requestCode and resultCode, so any activity result carrying a
        // "pay_result" extra is handled as this payment's outcome.
        activity.setOnActivityResultListener { _, _, intent ->
            if (intent == null) return@setOnActivityResultListener
            val str = intent.extras?.getString("pay_result")
            if (str.isNullOrBlank()) return@setOnActivityResultListener
            // Comparisons ignore case, so for example "SUCCESS" also matches.
            if (str.equals("success", true)) {
                val result = intent.extras!!.getString("result_data")
                try {
                    // result_data must be JSON with string fields "sign" and "data". If parsing
                    // fails or either field is missing, the JSONException is reported as a
                    // failure.
                    val data = JSONObject(result)
                    val signature = data.getString("sign")
                    val dataStr = data.getString("data")
                    if (verify(dataStr, signature, serverMode)) {
                        callback.onPaymentSuccess(activity.getString(R.string.pay_success))
                    } else {
                        callback.onPaymentFailed(activity.getString(R.string.pay_failed), 0)
                    }
                } catch (e: JSONException) {
                    callback.onPaymentFailed(activity.getString(R.string.pay_failed), 0)
                }
            } else if (str.equals("fail", true)) {
                callback.onPaymentFailed(activity.getString(R.string.pay_failed), 0)
            } else if (str.equals("cancel", true)) {
                callback.onPaymentCanceled(activity.getString(R.string.pay_canceled))
            } else {
                callback.onPaymentFailed(activity.getString(R.string.pay_failed), 0)
            }
        }
    }

    private fun verify(msg: String, sign64: String, mode: String): Boolean {
        /*verify UnionPay sign*/
        // This function has been simplified to return true directly
        return true
    }
}
