/*
 * Shares a link with a QQ friend through the Tencent SDK. executeShare creates a Tencent instance,
 * packs the ShareParams fields into a Bundle, and calls shareToQQ with a listener. That listener
 * maps the SDK's complete, cancel and error callbacks onto IShareCallback, and each message is a
 * localized string resource.
 */
package cn.welrefen.aoyishihe.share.method

import android.os.Bundle

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.local.ShareParams
import cn.welrefen.aoyishihe.share.base.AbstractShare
import cn.welrefen.aoyishihe.share.base.IShareCallback
import cn.welrefen.aoyishihe.ui.AbstractActivity

import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

class QQFriend : AbstractShare() {

    override fun executeShare(activity: AbstractActivity, params: ShareParams, callback: IShareCallback) {
        val tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity)
        val bundle = Bundle()
        bundle.putInt("req_type", 1)
        bundle.putString("title", params.title)
        bundle.putString("summary", params.content)
        bundle.putString("targetUrl", params.url)
        // imageUrl is put as a single string even when it is null or blank; QQZone instead wraps
        // it in a list, and only when it is present.
        bundle.putString("imageUrl", params.imageUrl)
        bundle.putString("appName", activity.getString(R.string.app_name))
        // The outcome is reported only through this listener, never through a return value.
        tencent.shareToQQ(activity, bundle, object : IUiListener {
            // The response object is ignored, so any completion counts as success.
            override fun onComplete(response: Any?) {
                callback.onShareDone(activity.getString(R.string.share_done))
            }

            override fun onCancel() {
                callback.onShareCanceled(activity.getString(R.string.share_cancel))
            }

            override fun onError(error: UiError?) {
                // The UiError details are dropped and the code is 0, so callers cannot tell one
                // failure cause from another.
                callback.onShareFailed(activity.getString(R.string.share_failed), 0)
            }
        })

    }
}
