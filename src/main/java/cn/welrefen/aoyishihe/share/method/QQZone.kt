/*
 * Shares a link to QQ Zone through the Tencent SDK, in the same way as QQFriend: it fills a Bundle
 * from ShareParams, calls shareToQzone, and forwards the listener outcome to IShareCallback.
 * Unlike QQFriend, it sends no appName, and it passes the image as a string list.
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

class QQZone : AbstractShare() {
    override fun executeShare(activity: AbstractActivity, params: ShareParams, callback: IShareCallback) {
        val tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity)
        val bundle = Bundle()
        bundle.putInt("req_type", 0)
        bundle.putString("title", params.title)
        bundle.putString("summary", params.content)
        bundle.putString("targetUrl", params.url)
        // The image list is added only for a non-blank imageUrl, and for null or blank no imageUrl
        // key is sent. Example: " " is skipped, while "a.png" becomes the list ["a.png"].
        if (!params.imageUrl.isNullOrBlank()){
            val imageList = arrayListOf<String>()
            imageList.add(params.imageUrl)
            // Stored as an ArrayList of strings under imageUrl, where QQFriend stores a single
            // string under the same key.
            bundle.putStringArrayList("imageUrl", imageList)
        }
        tencent.shareToQzone(activity, bundle, object : IUiListener {
            // Any completion counts as success, whatever response is passed in.
            override fun onComplete(response: Any?) {
                callback.onShareDone(activity.getString(R.string.share_done))
            }

            override fun onCancel() {
                callback.onShareCanceled(activity.getString(R.string.share_cancel))
            }

            // The error details are discarded and the failure code is 0, the same as in QQFriend.
            override fun onError(error: UiError?) {
                callback.onShareFailed(activity.getString(R.string.share_failed), 0)
            }
        })
    }
}
