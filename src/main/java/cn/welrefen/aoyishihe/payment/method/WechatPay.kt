/*
 * Sends a WeChat Pay request built from server-signed parameters, then waits for the result on the
 * app's RxBus. The WeChat API is registered with the app id, and a PayReq is filled field by field
 * from the payment params and sent. The answer arrives later as a WeChatPayResult event. That
 * subscription is handed to the activity through subscribeEvent.
 */
package cn.welrefen.aoyishihe.payment.method

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.cloud.PaymentInfo
import cn.welrefen.aoyishihe.payment.base.AbstractPayment
import cn.welrefen.aoyishihe.payment.base.IPaymentCallback
import cn.welrefen.aoyishihe.rx.RxBus
import cn.welrefen.aoyishihe.rx.RxEvents
import cn.welrefen.aoyishihe.ui.AbstractActivity

import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WechatPayment Executor
 */
class WechatPay : AbstractPayment() {

    private lateinit var callback: IPaymentCallback

    override fun executePay(activity: AbstractActivity, paymentInfo: PaymentInfo, callback: IPaymentCallback) {
        this.callback = callback
        val wxApi = WXAPIFactory.createWXAPI(activity, null)
        wxApi.registerApp(paymentInfo.payment_params.appid)
        // If WeChat is not installed, failure is reported with code -2. The method then returns
        // before subscribing, so no result listener is left waiting.
        if (wxApi.isWXAppInstalled) {
            val req = PayReq()
            req.appId = paymentInfo.payment_params.appid
            req.partnerId = paymentInfo.payment_params.partnerid
            req.prepayId = paymentInfo.payment_params.prepayid
            // PayReq takes the timestamp as text, so it is converted here. All other fields are
            // copied as they are.
            req.timeStamp = paymentInfo.payment_params.timestamp.toString()
            req.packageValue = paymentInfo.payment_params.packageValue
            req.nonceStr = paymentInfo.payment_params.noncestr
            req.sign = paymentInfo.payment_params.sign
            wxApi.sendReq(req)
        } else {
            callback.onPaymentFailed(activity.getString(R.string.wechat_not_install), -2)
            return
        }
        // Each payment takes its own one result, so a retry does not answer twice.
        val paymentResultListener = RxBus.receive(RxEvents.WeChatPayResult::class.java).take(1).subscribe {
            when (it.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    callback.onPaymentSuccess(activity.getString(R.string.pay_success))
                }
                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    callback.onPaymentCanceled(activity.getString(R.string.pay_canceled))
                }
                // ERR_COMM and every other unlisted code fail in the same way. Each passes
                // WeChat's errCode on as the failure code, so callers can tell them apart.
                BaseResp.ErrCode.ERR_COMM -> {
                    callback.onPaymentFailed(activity.getString(R.string.pay_failed), it.errCode)
                }
                else -> {
                    callback.onPaymentFailed(activity.getString(R.string.pay_failed), it.errCode)
                }
            }
        }
        // The activity keeps the subscription. take(1) already ends it after the first result
        // event.
        activity.subscribeEvent(paymentResultListener)
    }
}
