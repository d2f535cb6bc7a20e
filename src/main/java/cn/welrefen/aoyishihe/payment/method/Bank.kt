/*
 * Pays by bank transfer: a non-cancelable dialog shows the transfer details from the payment info,
 * and the user either confirms, which tells the server through bankTransferConfirm, or cancels.
 */
package cn.welrefen.aoyishihe.payment.method

import android.support.v7.app.AlertDialog

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.cloud.PaymentInfo
import cn.welrefen.aoyishihe.network.client.RetrofitClient
import cn.welrefen.aoyishihe.network.intercepter.HttpError
import cn.welrefen.aoyishihe.payment.base.AbstractPayment
import cn.welrefen.aoyishihe.payment.base.IPaymentCallback
import cn.welrefen.aoyishihe.ui.AbstractActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class Bank : AbstractPayment() {

  override fun executePay(activity: AbstractActivity, paymentInfo: PaymentInfo, callback: IPaymentCallback) {
    val builder = AlertDialog.Builder(activity)
    builder.setTitle(activity.getString(R.string.bank_transfer))
    builder.setMessage(paymentInfo.payment_params.params_string)
    // Back and outside touches can't close the dialog, so the outcome comes from one of the two
    // buttons.
    builder.setCancelable(false)

    // The request runs on the IO scheduler and its result is handled on the main thread, where the
    // dialog and callback are used.
    builder.setPositiveButton(android.R.string.ok) { dialog, _ ->
      val disposable = RetrofitClient.serverApi.bankTransferConfirm(paymentInfo.order_id)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe({
            dialog.dismiss()
            callback.onPaymentSuccess(activity.getString(R.string.pay_success))
          }, {
            dialog.dismiss()
            // The failure code is the HTTP status for an HttpException, otherwise
            // HttpError.errorCode.
            callback.onPaymentFailed(activity.getString(R.string.pay_failed), HttpError.getErrCode(it))
          })
      activity.subscribeEvent(disposable)
    }

    builder.setNegativeButton(android.R.string.cancel) { dialog, _ ->
      dialog.dismiss()
      callback.onPaymentCanceled(activity.getString(R.string.pay_canceled))
    }

    builder.create().show()
  }
}
