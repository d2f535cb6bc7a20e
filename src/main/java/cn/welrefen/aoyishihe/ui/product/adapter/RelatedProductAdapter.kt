/*
 * Binds related products to item_related_product rows: name, current price, an old price only when
 * discounted, and an image loaded by Glide into holder views found once.
 */
package cn.welrefen.aoyishihe.ui.product.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.cloud.productdetail.Related
import cn.welrefen.aoyishihe.utils.FormatUtil

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class RelatedProductAdapter(data: List<Related>) : BaseQuickAdapter<Related, RelatedProductAdapter.ViewHolder>(R.layout.item_related_product, data) {

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val tvName = itemView.findViewById<TextView>(R.id.item_related_product_tv_name)!!
        val tvPrice = itemView.findViewById<TextView>(R.id.item_related_product_tv_price)!!
        val tvOldPrice = itemView.findViewById<TextView>(R.id.item_related_product_tv_old_price)!!
        val img = itemView.findViewById<ImageView>(R.id.item_related_product_img)!!
    }

    override fun convert(helper: ViewHolder?, item: Related?) {
        with(item!!){
            helper!!.tvName.text = name
            // Prices are compared raw; when they are equal the old price is set to empty so a
            // recycled row does not keep a previous discount.
            if (price == origin_price){
                helper.tvPrice.text = price_format
                helper.tvOldPrice.text = ""
            }else{
                helper.tvPrice.text = price_format
                // Reached only when the prices differ; the text comes from
                // FormatUtil.getStrikeString applied to the preformatted origin price.
                helper.tvOldPrice.text = FormatUtil.getStrikeString(origin_price_format)
            }
            // The placeholder covers both loading and failure.
            Glide.with(mContext)
                .load(item.image)
                .placeholder(R.drawable.img_place_holder)
                .error(R.drawable.img_place_holder)
                .into(helper.img)

        }
    }
}
