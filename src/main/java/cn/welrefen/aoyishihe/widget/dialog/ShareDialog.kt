/*
 * Shows a bottom dialog with a four-column grid of every ShareMethod value and runs the matching
 * share when one is tapped. onCreate builds the grid and routes each tap through share. share
 * picks a share class from ShareFactory by the method's type string and forwards the outcome to
 * the optional OnShareListener. shareParams must be set before any tap, and sharing happens only
 * when the dialog's context is an AbstractActivity.
 */
package cn.welrefen.aoyishihe.widget.dialog

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.local.ShareParams
import cn.welrefen.aoyishihe.enums.ShareMethod
import cn.welrefen.aoyishihe.share.ShareFactory
import cn.welrefen.aoyishihe.share.base.IShareCallback
import cn.welrefen.aoyishihe.share.method.QQFriend
import cn.welrefen.aoyishihe.share.method.QQZone
import cn.welrefen.aoyishihe.share.method.WechatSession
import cn.welrefen.aoyishihe.share.method.WechatTimeline
import cn.welrefen.aoyishihe.ui.AbstractActivity
import cn.welrefen.aoyishihe.widget.dialog.base.AbstractBottomDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ShareDialog(context: Context) : AbstractBottomDialog(context) {

    /**
     * Content for every share; share throws a RuntimeException if this is still null when an item
     * is tapped.
     */
    var shareParams: ShareParams? = null

    private val shareFactory: ShareFactory = ShareFactory()

    private lateinit var adapter: ShareAdapter

    private var onShareListener: OnShareListener? = null

    override fun onCreate() {
        super.onCreate()

        // The grid lists all ShareMethod values in declaration order, so adding a value adds a
        // tile.
        adapter = ShareAdapter(ShareMethod.values().asList())
        findViewById<RecyclerView>(R.id.dialog_share_rv).layoutManager = GridLayoutManager(context, 4)
        findViewById<RecyclerView>(R.id.dialog_share_rv).adapter = adapter
        // A tap starts a share but does not dismiss the dialog; only the cancel text closes it
        // here.
        adapter.setOnItemClickListener { _, _, position ->
            val method = adapter.getItem(position) as ShareMethod
            share(method.type)
        }

        findViewById<TextView>(R.id.dialog_share_tv_cancel).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Maps a type string to one of the four share classes and runs it with the host activity. A
     * type matching none of the four branches, or a context that is not an AbstractActivity, does
     * nothing.
     */
    private fun share(type: String) {
        if (shareParams == null) {
            throw RuntimeException("ShareParams Must Not Null")
        }
        if (context is AbstractActivity) {
            //TODO 这里可能有问题:activity是dialog的context,在回调时可能会这个activity已经被销毁了
            val activity = context as AbstractActivity
            when (type) {
                ShareMethod.WECHAT.type -> {
                    // createShare is given the class to build, and the result runs against the
                    // activity with shareParams, which was checked for null above.
                    val session = shareFactory.createShare(WechatSession::class.java)
                    // Each callback forwards to onShareListener if one is set; the failure code is
                    // dropped and only the message is passed on.
                    session.executeShare(activity, shareParams!!, object : IShareCallback {
                        override fun onShareDone(msg: String) {
                            onShareListener?.onShareSuccess(msg)
                        }

                        override fun onShareFailed(msg: String, code: Int) {
                            onShareListener?.onShareFailed(msg)
                        }

                        override fun onShareCanceled(msg: String) {
                            onShareListener?.onShareCancel(msg)
                        }
                    })
                }
                ShareMethod.WECHAT_MOMENTS.type -> {
                    val timeline = shareFactory.createShare(WechatTimeline::class.java)
                    // Same forwarding as the session branch, for the timeline share class.
                    timeline.executeShare(activity, shareParams!!, object : IShareCallback {
                        override fun onShareDone(msg: String) {
                            onShareListener?.onShareSuccess(msg)
                        }

                        override fun onShareFailed(msg: String, code: Int) {
                            onShareListener?.onShareFailed(msg)
                        }

                        override fun onShareCanceled(msg: String) {
                            onShareListener?.onShareCancel(msg)
                        }
                    })
                }
                ShareMethod.QQFRIEND.type -> {
                    val friend = shareFactory.createShare(QQFriend::class.java)
                    friend.executeShare(activity, shareParams!!, object : IShareCallback {
                        override fun onShareDone(msg: String) {
                            onShareListener?.onShareSuccess(msg)
                        }

                        override fun onShareFailed(msg: String, code: Int) {
                            onShareListener?.onShareFailed(msg)
                        }

                        override fun onShareCanceled(msg: String) {
                            onShareListener?.onShareCancel(msg)
                        }
                    })
                }
                ShareMethod.QQZONE.type -> {
                    val zone = shareFactory.createShare(QQZone::class.java)
                    zone.executeShare(activity, shareParams!!, object : IShareCallback {
                        override fun onShareDone(msg: String) {
                            onShareListener?.onShareSuccess(msg)
                        }

                        override fun onShareFailed(msg: String, code: Int) {
                            onShareListener?.onShareFailed(msg)
                        }

                        override fun onShareCanceled(msg: String) {
                            onShareListener?.onShareCancel(msg)
                        }
                    })
                }
            }
        }
    }

    /**
     * Replaces any earlier listener; without one, share results are ignored.
     */
    fun setOnShareListener(listener: OnShareListener) {
        this.onShareListener = listener
    }

    override fun setContentLayout(): Int {
        return R.layout.dialog_share
    }

    /**
     * Receives the result of a share; each method gets the message from the share callback, and a
     * failure reports no code.
     */
    interface OnShareListener {
        fun onShareSuccess(msg: String)
        fun onShareFailed(msg: String)
        fun onShareCancel(msg: String)
    }

    /**
     * Binds each ShareMethod to an item_share row, showing its icon drawable and its displayId
     * string resource.
     */
    inner class ShareAdapter(data: List<ShareMethod>) : BaseQuickAdapter<ShareMethod, ShareAdapter.ViewHolder>(R.layout.item_share, data) {

        override fun convert(holder: ViewHolder?, item: ShareMethod?) {
            holder!!.img.setImageResource(item!!.icon)
            holder.tvName.setText(item.displayId)
        }

        inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
            /**
             * Both views are looked up once per holder; the !! throws if item_share lacks either
             * id.
             */
            val img: ImageView = itemView.findViewById<ImageView>(R.id.item_share_img)!!
            val tvName: TextView = itemView.findViewById<TextView>(R.id.item_share_tv_name)!!
        }

    }

}
