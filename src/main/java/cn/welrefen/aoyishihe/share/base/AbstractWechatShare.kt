/*
 * Shares a web page through WeChat and reports the result to an IShareCallback. executeShare
 * builds a SendMessageToWX request from the ShareParams url, title and content, and sends it to
 * the scene chosen by the subclass. The result comes back later as an RxEvents.WechatShare on
 * RxBus, so a one-shot subscription is made before sendReq and handed to the activity, which
 * disposes it when the screen is destroyed.
 */
package cn.welrefen.aoyishihe.share.base

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.local.ShareParams
import cn.welrefen.aoyishihe.rx.RxBus
import cn.welrefen.aoyishihe.rx.RxEvents
import cn.welrefen.aoyishihe.ui.AbstractActivity

import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * A web page shared through WeChat to the given scene (SendMessageToWX.Req.WXSceneSession or
 * WXSceneTimeline).
 */
abstract class AbstractWechatShare(private val scene: Int) : AbstractShare() {

    override fun executeShare(activity: AbstractActivity, params: ShareParams, callback: IShareCallback) {
        val api = WXAPIFactory.createWXAPI(activity, "WECHAT_APP_ID_PLACEHOLDER", false)
        api.registerApp("WECHAT_APP_ID_PLACEHOLDER")
        // Without the WeChat app nothing is subscribed or sent, and the failure is reported with
        // code 0.
        if (!api.isWXAppInstalled) {
            callback.onShareFailed(activity.getString(R.string.wechat_not_install), 0)
            return
        }

        val message = WXMediaMessage(WXWebpageObject(params.url))
        message.title = params.title
        message.description = params.content

        val req = SendMessageToWX.Req()
        // The send time in milliseconds is added to the label, so each request gets its own
        // transaction label.
        req.transaction = "webpage" + System.currentTimeMillis()
        req.message = message
        req.scene = scene

        // WXEntryActivity posts the answer as WechatShare; only the first one belongs to this share.
        val disposable = RxBus.receive(RxEvents.WechatShare::class.java)
            .take(1)
            .subscribe {
                // Only ERR_OK and ERR_USER_CANCEL get their own callbacks. Every other code goes
                // to onShareFailed, which passes the code on unchanged.
                when (it.code) {
                    BaseResp.ErrCode.ERR_OK -> {
                        callback.onShareDone(activity.getString(R.string.share_done))
                    }
                    BaseResp.ErrCode.ERR_USER_CANCEL -> {
                        callback.onShareCanceled(activity.getString(R.string.share_cancel))
                    }
                    else -> {
                        callback.onShareFailed(activity.getString(R.string.share_failed), it.code)
                    }
                }
            }
        // Registering the subscription with the activity stops it, and the callback it holds, from
        // outliving the screen when no answer comes.
        activity.subscribeEvent(disposable)

        api.sendReq(req)
    }
}
