/*
 * Pays an order through the Alipay SDK: PayTask.pay, which blocks until the user finishes, runs on
 * a new thread with the order string, and AlipayResult parses its raw result back on the main
 * thread, where resultStatus picks the callback.
 */
package cn.welrefen.aoyishihe.payment.method

import cn.welrefen.aoyishihe.bean.cloud.PaymentInfo
import cn.welrefen.aoyishihe.payment.base.AbstractPayment
import cn.welrefen.aoyishihe.payment.base.IPaymentCallback
import cn.welrefen.aoyishihe.ui.AbstractActivity

import com.alipay.sdk.app.PayTask

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class Alipay : AbstractPayment() {

  override fun executePay(activity: AbstractActivity, paymentInfo: PaymentInfo, callback: IPaymentCallback) {
    val orderInfo = paymentInfo.payment_params.params_string

    val disposable = Observable.just(orderInfo)
        .map {
          PayTask(activity).pay(orderInfo, true)
        }
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
          val alipayResult = AlipayResult(it)
          // Status 9000 reports success and 6001 reports a cancel. Statuses 8000, 4000, 6002 and
          // 6004 report failure with the status as the code, and 5000 and any other status do the
          // same by falling through to the call below.
          when (alipayResult.resultStatus) {
            "9000" -> {
              // 代表支付成功
              callback.onPaymentSuccess(alipayResult.memo)
              return@subscribe
            }
            "8000" -> {
              // 代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
              callback.onPaymentFailed(alipayResult.memo, alipayResult.resultStatus.toInt())
              return@subscribe
            }
            "4000" -> {
              // 代表订单支付失败
              callback.onPaymentFailed(alipayResult.memo, alipayResult.resultStatus.toInt())
              return@subscribe
            }
            "5000" -> {
            }
            "6001" -> {
              // 用户取消
              callback.onPaymentCanceled(alipayResult.memo)
              return@subscribe
            }
            "6002" -> {
              // 网络连接出错
              callback.onPaymentFailed(alipayResult.memo, alipayResult.resultStatus.toInt())
              return@subscribe
            }
            "6004" -> {
              // 代表支付结果未知（有可能已经支付成功），请查询商户订单列表中订单的支付状态
              callback.onPaymentFailed(alipayResult.memo, alipayResult.resultStatus.toInt())
              return@subscribe
            }
            else -> {
            }
          }
          // Reached only by 5000 or an unlisted status, and toInt throws if that status is not
          // numeric.
          callback.onPaymentFailed(alipayResult.memo, alipayResult.resultStatus.toInt())
          return@subscribe
        }
    activity.subscribeEvent(disposable)
  }


  inner class AlipayResult constructor(rawString: String) {

    lateinit var resultStatus: String
    lateinit var result: String
    lateinit var memo: String

    init {
      // Splits the raw result on ';' and keeps the text inside the braces of each known key. A key
      // missing from the string leaves its lateinit property unset, so reading that property
      // throws.
      val resultParams = rawString.split(";")
      resultParams.forEach {
        if (it.startsWith("resultStatus")) this.resultStatus = getValue(it, "resultStatus")
        if (it.startsWith("result")) this.result = getValue(it, "result")
        if (it.startsWith("memo")) this.memo = getValue(it, "memo")
      }
    }

    /**
     * Example: with content "memo={abc}" and key "memo", the prefix "memo={" ends at index 6 and
     * the last '}' is at 9, giving "abc".
     */
    private fun getValue(content: String, key: String): String {
      val prefix = key + "={"
      return content.substring(content.indexOf(prefix) + prefix.length,
          content.lastIndexOf("}"))
    }

  }
}
