/*
 * Base for payment methods: executePay starts a payment and reports its outcome through the
 * callback.
 */
package cn.welrefen.aoyishihe.payment.base

import cn.welrefen.aoyishihe.bean.cloud.PaymentInfo
import cn.welrefen.aoyishihe.ui.AbstractActivity

abstract class AbstractPayment {
  // 方法执行
  abstract fun executePay(activity: AbstractActivity, paymentInfo: PaymentInfo, callback: IPaymentCallback)
}
