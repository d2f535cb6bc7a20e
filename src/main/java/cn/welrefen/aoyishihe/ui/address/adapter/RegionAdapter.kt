/*
 * Binds a list of IRegionEntity items to the common option row layout, showing only each entity's
 * regionName in the single text view held by ViewHolder.
 */
package cn.welrefen.aoyishihe.ui.address.adapter

import android.view.View
import android.widget.TextView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.local.IRegionEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class RegionAdapter(data: List<IRegionEntity>) :
    BaseQuickAdapter<IRegionEntity, RegionAdapter.ViewHolder>(R.layout.common_item_option, data) {

    /**
     * A null holder or item throws, since both are force-unwrapped.
     */
    override fun convert(holder: ViewHolder?, item: IRegionEntity?) {
        holder!!.tvName.text = item!!.regionName
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.item_option_tv_title)
    }

}
