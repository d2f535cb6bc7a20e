/*
 * Binds a flat list of checkout products into item_checkout_product rows, filling them the same
 * way as the product branch of the multi-item checkout adapter but without seller headers. Its
 * ViewHolder resolves the image and three text views once per holder, and convert fills them on
 * each bind.
 */
package cn.welrefen.aoyishihe.ui.cart.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.cloud.CheckoutBean

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CheckoutProductAdapter(data: List<CheckoutBean.ProductsBean>) : BaseQuickAdapter<CheckoutBean.ProductsBean, CheckoutProductAdapter.ViewHolder>(R.layout.item_checkout_product, data) {
    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val img: ImageView = itemView.findViewById(R.id.item_checkout_product_img)
        val tvName: TextView = itemView.findViewById(R.id.item_checkout_product_tv_name)
        val tvAttr: TextView = itemView.findViewById(R.id.item_checkout_product_tv_attr)
        val tvPrice: TextView = itemView.findViewById(R.id.item_checkout_product_tv_price)
    }

    override fun convert(helper: ViewHolder?, item: CheckoutBean.ProductsBean?) {
        // 赋值
        helper!!.tvName.text = item!!.name
        // The placeholder covers both loading and load failure, so an image that cannot be loaded
        // leaves it showing.
        Glide.with(mContext).load(item.image)
                .placeholder(R.drawable.img_place_holder)
                .error(R.drawable.img_place_holder)
                .into(helper.img)
        // Example: "¥5.00", 2 and "¥10.00" give "¥5.00 × 2 = ¥10.00"; nothing is recalculated
        // here.
        helper.tvPrice.text = item.price_format + " × " + item.quantity + " = " + item.subtotal_format
        // Visibility is set in both branches since a recycled holder keeps the last item's state;
        // a null, empty or blank label hides the line.
        if (item.option_label.isNullOrBlank()) {
            helper.tvAttr.visibility = View.GONE
        } else {
            helper.tvAttr.visibility = View.VISIBLE
            helper.tvAttr.text = item.option_label
        }
    }
}
