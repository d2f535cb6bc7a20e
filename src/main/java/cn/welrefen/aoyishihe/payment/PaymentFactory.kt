/*
 * Creates a payment method of the requested class by reflection.
 */
package cn.welrefen.aoyishihe.payment

import cn.welrefen.aoyishihe.payment.base.AbstractPayment
import cn.welrefen.aoyishihe.payment.base.AbstractPaymentFactory

// 生产方法工厂
class PaymentFactory : AbstractPaymentFactory() {
  override fun <P : AbstractPayment> createPayment(paymentClass: Class<P>): P {
    // The class needs a public no-argument constructor, or newInstance throws.
    return Class.forName(paymentClass.name).newInstance() as P
  }
}
