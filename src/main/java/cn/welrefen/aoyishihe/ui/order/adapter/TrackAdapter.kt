/*
 * Renders a shipment tracking list that mixes one header type with three body types, dispatched on
 * the view type each item reports. Type 1 expects a TrackHeader and fills a common option row with
 * a name and tracking number. Types 2 to 4 expect a TrackBody and fill item_track with station and
 * time. The caller builds the list and picks each item's type, because the casts in convert throw
 * if an item's class does not match its type.
 */
package cn.welrefen.aoyishihe.ui.order.adapter

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.local.TrackBody
import cn.welrefen.aoyishihe.bean.local.TrackHeader

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity

class TrackAdapter(data: List<MultiItemEntity>) :
        BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    // 1: header with tracking number; 2-4: track entries
    init {
        // Types 2, 3 and 4 share one layout; they differ only in how convert styles them.
        addItemType(1, R.layout.common_item_option)
        addItemType(2, R.layout.item_track)
        addItemType(3, R.layout.item_track)
        addItemType(4, R.layout.item_track)
    }

    override fun convert(holder: BaseViewHolder?, item: MultiItemEntity?) {
        // View types other than 1 to 4 match no branch and are left unbound.
        when (holder!!.itemViewType) {
            1 -> {
                val header = item as TrackHeader
                val tvTitle = holder.getView<TextView>(R.id.item_option_tv_title)
                val tvValue = holder.getView<TextView>(R.id.item_option_tv_value)
                val arrow = holder.getView<ImageView>(R.id.item_option_arrow)
                tvTitle.text = header.name
                tvValue.text = header.number
                // The arrow is hidden on header rows.
                arrow.visibility = View.GONE
            }
            2 -> {
                val body = item as TrackBody
                val tvTitle = holder.getView<TextView>(R.id.item_track_tv_title)
                val tvTime = holder.getView<TextView>(R.id.item_track_tv_time)
                tvTitle.text = body.station
                tvTime.text = body.time
            }
            3 -> {
                // highlighted entry
                val body = item as TrackBody
                val tvTitle = holder.getView<TextView>(R.id.item_track_tv_title)
                val tvTime = holder.getView<TextView>(R.id.item_track_tv_time)
                tvTitle.text = body.station
                // Only type 3 recolours the station text to themeColor; because recycled holders
                // are reused only within the same view type, this colour does not carry over into
                // type 2 or 4 rows.
                tvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.themeColor))
                tvTime.text = body.time
            }
            4 -> {
                val body = item as TrackBody
                val tvTitle = holder.getView<TextView>(R.id.item_track_tv_title)
                val tvTime = holder.getView<TextView>(R.id.item_track_tv_time)
                tvTitle.text = body.station
                tvTime.text = body.time
            }
        }
    }

    /**
     * Each !! makes a layout lacking either id fail when this holder is created.
     */
    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById<TextView>(R.id.item_track_tv_title)!!
        val tvTime: TextView = itemView.findViewById<TextView>(R.id.item_track_tv_time)!!
    }
}
