/*
 * Adds no state or calls beyond what BaseViewModel provides.
 */
package cn.welrefen.aoyishihe.ui.payment.vm

import cn.welrefen.aoyishihe.arch.BaseViewModel

class PaymentViewModel : BaseViewModel() {

}
