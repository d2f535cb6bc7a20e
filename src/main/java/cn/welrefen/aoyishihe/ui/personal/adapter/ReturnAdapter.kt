/*
 * Binds return-service records to item_return rows. Each row has an id line, the product name, a
 * status line prefixed by label_status, and the date added. Taps on each row's button are
 * forwarded to the adapter's item-child click listener.
 */
package cn.welrefen.aoyishihe.ui.personal.adapter

import android.view.View
import android.widget.TextView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.cloud.OrderReturnBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * [ReturnAdapter]
 * 退货服务 适配器
 */
class ReturnAdapter(
    dataList: List<OrderReturnBean.OrderReturnsBean>
) : BaseQuickAdapter<OrderReturnBean.OrderReturnsBean, ReturnAdapter.ViewHolder>(
    R.layout.item_return,
    dataList
) {
    override fun convert(holder: ViewHolder?, item: OrderReturnBean.OrderReturnsBean?) {
        // The id line joins the server_id string, '#' and return_id; for example, return_id 42
        // ends in "#42".
        holder!!.tvId.text = mContext.getString(R.string.server_id) + '#' + item!!.return_id
        holder.tvName.text = item.product
        holder.tvStatus.text = mContext.getString(R.string.label_status) + item.status_name
        holder.tvTime.text = item.date_added

        holder.btn.setOnClickListener {
            // The listener is replaced on every bind and reads adapterPosition only when tapped,
            // so it reports the row's current position after the list shifts. With no listener
            // registered, the ?. call makes the tap do nothing.
            onItemChildClickListener?.onItemChildClick(this, it, holder.adapterPosition)
        }
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val tvId: TextView = itemView.findViewById<TextView>(R.id.item_return_tv_id)!!
        val tvName: TextView = itemView.findViewById<TextView>(R.id.item_return_tv_name)!!
        val tvStatus: TextView = itemView.findViewById<TextView>(R.id.item_return_tv_status)!!
        val tvTime: TextView = itemView.findViewById<TextView>(R.id.item_return_tv_time)!!
        val btn: TextView = itemView.findViewById<TextView>(R.id.item_return_tv_btn)!!
    }
}
