package cn.welrefen.aoyishihe.ui.product.adapter

import android.support.v7.widget.AppCompatRatingBar
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.cloud.ReviewBean

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Binds the full review list, ReviewBean.DataBean, to item_all_review rows showing author,
 * comment, date, rating and avatar. Holder views are looked up once with non-null assertions, and
 * convert asserts that the holder and item are non-null.
 */
class ReviewAdapter(data: List<ReviewBean.DataBean>) : BaseQuickAdapter<ReviewBean.DataBean, ReviewAdapter.ViewHolder>(R.layout.item_all_review, data) {

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val img = itemView.findViewById<ImageView>(R.id.item_all_review_img)!!
        val tvName = itemView.findViewById<TextView>(R.id.item_all_review_tv_name)!!
        val rating = itemView.findViewById<AppCompatRatingBar>(R.id.item_all_review_rating)!!
        val tvComment = itemView.findViewById<TextView>(R.id.item_all_review_tv_comment)!!
        val tvDate = itemView.findViewById<TextView>(R.id.item_all_review_tv_date)!!
    }

    override fun convert(helper: ViewHolder?, item: ReviewBean.DataBean?) {
        helper!!.tvName.text = item!!.author
        helper.tvComment.text = item.text
        helper.tvDate.text = item.date_added
        // Setting progress rather than rating places item.rating on the bar's progress scale, not
        // directly as a star count.
        helper.rating.progress = item.rating

        // The avatar shows the shared placeholder while loading and when it fails to load.
        Glide.with(mContext)
            .load(item.customer_avatar)
            .placeholder(R.drawable.img_place_holder)
            .error(R.drawable.img_place_holder)
            .into(helper.img)

    }
}
