package cn.welrefen.aoyishihe.ui.personal.adapter

import android.text.Spanned
import android.text.SpannableString
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.cloud.WishListBean

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class WishListAdapter(data: List<WishListBean.DataBean>) :
    BaseQuickAdapter<WishListBean.DataBean, WishListAdapter.ViewHolder>(R.layout.item_wish_list, data) {

    override fun convert(holder: ViewHolder?, item: WishListBean.DataBean?) {
        holder!!.tvName.text = item!!.name
        holder.tvPrice.text = item.price_format
        holder.tvSummary.text = item.summary
        // Equal price and origin_price means no discount, so the old-price view is blanked;
        // otherwise a recycled row would keep an earlier item's struck-through price.
        if (item.price == item.origin_price) {
            holder.tvPrice.text = item.price_format
            holder.tvOldPrice.text = ""
        } else {
            holder.tvPrice.text = item.price_format
            // The strikethrough spans the whole formatted original price, from 0 to its full
            // length.
            val ss = SpannableString(item.origin_price_format)
            ss.setSpan(
                StrikethroughSpan(),
                0,
                ss.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            holder.tvOldPrice.text = ss
        }
        Glide.with(mContext)
            .load(item.image)
            .placeholder(R.drawable.img_place_holder)
            .error(R.drawable.img_place_holder)
            .into(holder.img)
    }

    /**
     * Every view lookup is asserted non-null, so item_wish_list must contain all five ids.
     */
    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById<TextView>(R.id.item_wish_list_tv_name)!!
        val tvPrice: TextView = itemView.findViewById<TextView>(R.id.item_wish_list_tv_price)!!
        val tvOldPrice: TextView = itemView.findViewById<TextView>(R.id.item_wish_list_tv_old_price)!!
        val tvSummary: TextView = itemView.findViewById<TextView>(R.id.item_wish_list_tv_summary)!!
        val img: ImageView = itemView.findViewById<ImageView>(R.id.item_wish_list_img)!!
    }
}
