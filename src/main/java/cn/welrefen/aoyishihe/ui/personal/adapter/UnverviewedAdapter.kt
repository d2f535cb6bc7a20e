package cn.welrefen.aoyishihe.ui.personal.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.cloud.UnreviewedProductBean

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Lists products for review; when isReviewed is true the review button is hidden, so no child
 * click can come from a row.
 */
class UnverviewedAdapter(data: List<UnreviewedProductBean.ProductsBean>, private val isReviewed: Boolean) :
    BaseQuickAdapter<UnreviewedProductBean.ProductsBean, UnverviewedAdapter.ViewHolder>(R.layout.item_unreviewed_products, data) {

    override fun convert(holder: ViewHolder?, item: UnreviewedProductBean.ProductsBean?) {
        holder!!.tvName.text = item!!.name
        Glide.with(mContext)
            .load(item.image)
            .placeholder(R.drawable.img_place_holder)
            .error(R.drawable.img_place_holder)
            .into(holder.img)
        if (isReviewed) {
            holder.btn.visibility = View.GONE
        } else {
            holder.btn.visibility = View.VISIBLE
            // The listener is set on every bind, so a recycled row never keeps the click target of
            // an earlier item. It reports holder.adapterPosition at click time, not the position
            // captured at bind.
            holder.btn.setOnClickListener {
                onItemChildClickListener?.onItemChildClick(this, it, holder.adapterPosition)
            }
        }
    }

    /**
     * Every view is required: a layout missing any of these ids fails at holder creation, not
     * later at bind.
     */
    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById<TextView>(R.id.item_unreviewed_tv_name)!!
        val img: ImageView = itemView.findViewById<ImageView>(R.id.item_unreviewed_img)!!
        val btn: TextView = itemView.findViewById<TextView>(R.id.item_unreviewed_btn)!!
    }
}
