/*
 * Shows each return reason as a generic option row filled with the reason name and a visible
 * arrow.
 */
package cn.welrefen.aoyishihe.ui.order.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.cloud.ReturnReasonBean

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ReasonAdapter(data: List<ReturnReasonBean.ReasonsBean>) :
        BaseQuickAdapter<ReturnReasonBean.ReasonsBean, ReasonAdapter.ViewHolder>(R.layout.common_item_option,data) {


    /**
     * Each !! makes a layout lacking any of these ids fail when the holder is created rather than
     * during binding.
     */
    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById<ImageView>(R.id.item_option_icon)!!
        val tvName: TextView = itemView.findViewById<TextView>(R.id.item_option_tv_title)!!
        val tvValue: TextView = itemView.findViewById<TextView>(R.id.item_option_tv_value)!!
        val arrow: ImageView = itemView.findViewById<ImageView>(R.id.item_option_arrow)!!
    }

    override fun convert(holder: ViewHolder?, item: ReturnReasonBean.ReasonsBean?) {
        holder!!.tvName.text = item!!.name
        // The arrow is made visible on each bind instead of relying on the layout's default.
        holder.arrow.visibility = View.VISIBLE
    }
}
