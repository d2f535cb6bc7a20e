/*
 * Lists calling-code regions for selection, reusing the shared common_item_option row layout;
 * convert fills each row with the region name and its dialing prefix.
 */
package cn.welrefen.aoyishihe.ui.account.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.cloud.SettingsBaseBean

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 地区选择
 */
class SelectRegionAdapter(data: List<SettingsBaseBean.CallingCodesBean>) :
        BaseQuickAdapter<SettingsBaseBean.CallingCodesBean, SelectRegionAdapter.ViewHolder>(R.layout.common_item_option, data) {

    /**
     * All four views must exist in common_item_option, or holder creation throws.
     */
    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById<ImageView>(R.id.item_option_icon)!!
        val tvName: TextView = itemView.findViewById<TextView>(R.id.item_option_tv_title)!!
        val tvValue: TextView = itemView.findViewById<TextView>(R.id.item_option_tv_value)!!
        val arrow: ImageView = itemView.findViewById<ImageView>(R.id.item_option_arrow)!!
    }

    override fun convert(holder: ViewHolder?, item: SettingsBaseBean.CallingCodesBean?) {
        holder!!.tvName.text = item!!.name
        // The code is shown with a plus sign, so a code of 86 reads as +86.
        holder.tvValue.text = "+${item.code}"
        // GONE hides the arrow and frees its space on every row.
        holder.arrow.visibility = View.GONE
    }
}
