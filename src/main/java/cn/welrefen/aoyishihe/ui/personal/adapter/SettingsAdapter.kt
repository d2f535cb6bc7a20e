/*
 * Binds OptionsItemBean entries to common_item_option rows for the settings list. Each row shows a
 * title, an optional icon and a value text.
 */
package cn.welrefen.aoyishihe.ui.personal.adapter

import android.support.v7.widget.LinearLayoutCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.local.OptionsItemBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SettingsAdapter(
    dataList: MutableList<OptionsItemBean>
) : BaseQuickAdapter<OptionsItemBean, SettingsAdapter.ViewHolder>(
    R.layout.common_item_option,
    dataList
) {
    override fun convert(holder: ViewHolder?, item: OptionsItemBean?) {
        holder!!.tvTitle.setText(item!!.title)
        // A null imageRes hides the icon with GONE. Any other value is converted with toInt and
        // shown.
        if (item.imageRes == null) {
            holder.icon.visibility = View.GONE
        } else {
            // VISIBLE is set again because a recycled row may have hidden its icon for an earlier
            // item.
            holder.icon.visibility = View.VISIBLE
            holder.icon.setImageResource(item.imageRes!!.toInt())
        }
        // The value is set on every bind, so a recycled row never keeps the value of an earlier
        // item.
        holder.tvValue.setText(item.value)
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val parent = itemView.findViewById<LinearLayoutCompat>(R.id.item_option_ll_parent)!!
        val tvTitle = itemView.findViewById<TextView>(R.id.item_option_tv_title)!!
        val tvValue = itemView.findViewById<TextView>(R.id.item_option_tv_value)!!
        val icon = itemView.findViewById<ImageView>(R.id.item_option_icon)!!
    }

}
