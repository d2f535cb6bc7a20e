/*
 * Binds product-detail Reviews to item_product_rewiew rows through a holder that looks up its
 * three views once.
 */
package cn.welrefen.aoyishihe.ui.product.adapter

import android.support.v7.widget.AppCompatRatingBar
import android.view.View
import android.widget.TextView

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.cloud.productdetail.Reviews

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ProductReviewAdapter(data: List<Reviews>) : BaseQuickAdapter<Reviews, ProductReviewAdapter.ViewHolder>(R.layout.item_product_rewiew, data) {

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        /**
         * The non-null assertions make a layout lacking any of these ids fail when the holder is
         * built, not on bind.
         */
        val tvInfo = itemView.findViewById<TextView>(R.id.item_review_tv_info)!!
        val tvMessage = itemView.findViewById<TextView>(R.id.item_review_tv_message)!!
        val rating = itemView.findViewById<AppCompatRatingBar>(R.id.item_review_rating)!!
    }

    override fun convert(helper: ViewHolder?, item: Reviews?) {
        with(item!!) {
            helper!!.tvInfo.text = "$author $date_added"
            helper.tvMessage.text = text
            // rating is converted to Float because the bar's star value is a float.
            helper.rating.rating = item.rating.toFloat()
        }
    }
}
