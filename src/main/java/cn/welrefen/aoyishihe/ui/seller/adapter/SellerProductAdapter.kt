/*
 * Binds a seller's latest products into rows of the shared product item layout. convert fills each
 * row's name, current price and image, and shows a struck-through original price only when it
 * differs from the current one. The inner ViewHolder looks its views up once when it is created,
 * so convert only assigns values.
 */
package cn.welrefen.aoyishihe.ui.seller.adapter

import android.support.v7.widget.LinearLayoutCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.cloud.SellerBean

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SellerProductAdapter(data: List<SellerBean.LatestProductsBean>) :
        BaseQuickAdapter<SellerBean.LatestProductsBean, SellerProductAdapter.ViewHolder>(R.layout.item_product_1, data) {

    override fun convert(helper: ViewHolder?, item: SellerBean.LatestProductsBean?) {
        // Every row here hides the seller block of the shared item layout.
        helper!!.llSeller.visibility = View.GONE
        helper.tvName.text = item!!.name
        // Equal prices mean no discount, so the old-price text is cleared; a recycled row could
        // otherwise keep a previous item's struck price.
        if (item.origin_price == item.price) {
            helper.tvOldPrice.text = ""
        } else {
            val str = SpannableString(item.origin_price_format)
            // The strike covers the whole formatted string, from 0 to its length.
            str.setSpan(StrikethroughSpan(), 0, str.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            helper.tvOldPrice.text = str
        }
        helper.tvNewPrice.text = item.price_format
        Glide.with(mContext).load(item.image)
                .placeholder(R.drawable.img_place_holder)
                .error(R.drawable.img_place_holder)
                .into(helper.img)
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        /**
         * Each lookup throws when the row is created if the layout lacks that id.
         */
        val tvName: TextView = itemView.findViewById<TextView>(R.id.item_product_tv_name)!!
        val img: ImageView = itemView.findViewById<ImageView>(R.id.item_product_img)!!
        val llSeller: LinearLayoutCompat = itemView.findViewById<LinearLayoutCompat>(R.id.item_product_ll_seller)!!
        val tvNewPrice: TextView = itemView.findViewById<TextView>(R.id.item_product_tv_new_price)!!
        val tvOldPrice: TextView = itemView.findViewById<TextView>(R.id.item_product_tv_old_price)!!

    }

}
