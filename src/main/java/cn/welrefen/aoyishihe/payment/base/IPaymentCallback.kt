/*
 * Receives a payment's outcome, and only failures carry a numeric code.
 */
package cn.welrefen.aoyishihe.payment.base

interface IPaymentCallback {
  fun onPaymentSuccess(msg: String)
  fun onPaymentFailed(msg: String, code: Int)
  fun onPaymentCanceled(msg: String)
}
