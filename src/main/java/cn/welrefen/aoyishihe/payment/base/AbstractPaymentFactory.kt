/*
 * Contract for building a payment method from its Class object.
 */
package cn.welrefen.aoyishihe.payment.base

abstract class AbstractPaymentFactory {
  abstract fun <P : AbstractPayment> createPayment(paymentClass: Class<P>): P
}
