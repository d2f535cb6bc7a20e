/*
 * Lists the history entries of one return request. Each row shows a date, a status and a comment,
 * and every line starts with its own label string.
 */
package cn.welrefen.aoyishihe.ui.personal.adapter

import android.view.View
import android.widget.TextView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.cloud.OrderReturnDetailBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * [ReturnHistoryAdapter]
 * 退货服务历史 适配器
 */
class ReturnHistoryAdapter(
    dataList: List<OrderReturnDetailBean.HistoriesBean>
) : BaseQuickAdapter<OrderReturnDetailBean.HistoriesBean, ReturnHistoryAdapter.ViewHolder>(
    R.layout.item_return_history,
    dataList
) {
    override fun convert(holder: ViewHolder?, item: OrderReturnDetailBean.HistoriesBean?) {
        holder!!.tvDate.text = mContext.getString(R.string.label_date) + item!!.date_added
        holder.tvStatus.text = mContext.getString(R.string.label_status) + item.status_name
        // A null, empty or whitespace-only comment shows the comment label followed by the no_data
        // string. Otherwise the label is followed by the comment text itself, so the line is never
        // left with just a bare label.
        holder.tvComment.text = (if (item.comment.isNullOrBlank())
            mContext.getString(R.string.label_comment) + mContext.getString(R.string.no_data)
        else
            mContext.getString(R.string.label_comment) + item.comment)
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val tvDate: TextView = itemView.findViewById<TextView>(R.id.item_return_history_tv_date)!!
        val tvStatus: TextView = itemView.findViewById<TextView>(R.id.item_return_history_tv_status)!!
        val tvComment: TextView = itemView.findViewById<TextView>(R.id.item_return_history_tv_comment)!!
    }
}
