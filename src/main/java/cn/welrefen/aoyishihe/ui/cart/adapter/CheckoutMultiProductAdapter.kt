/*
 * Renders a checkout list mixing seller header rows and product rows. Each item's type selects the
 * layout registered in init, and convert casts the item by that type, so type 1 items must be
 * SellerBean and type 2 items ProductsBean or the cast throws. Seller rows also search
 * shppingmethordlist for their seller_id to show the selected shipping method and forward
 * store-info taps to the item child click listener.
 */
package cn.welrefen.aoyishihe.ui.cart.adapter

import android.support.v7.widget.LinearLayoutCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.cloud.CheckoutBean

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity

/** 确认订单物品显示 adapter */
class CheckoutMultiProductAdapter(data: List<MultiItemEntity>, var shppingmethordlist: List<CheckoutBean.ShippingMethodsBean>):
        BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /**
     * These codes must equal the itemType values the seller and product entities report, matching
     * the branches in convert.
     */
    init {
        addItemType(1, R.layout.item_cart_store)
        addItemType(2, R.layout.item_checkout_product)
    }

    override fun convert(helper: BaseViewHolder?, item: MultiItemEntity?) {
        when (helper!!.itemViewType) {
            // 店铺
            1 -> {
                val bean = item as CheckoutBean.ProductGroupsBean.SellerBean
                // 得到控件
                val tvName = helper.getView<TextView>(R.id.item_cart_tv_seller_name)
                val img = helper.getView<ImageView>(R.id.item_cart_seller_img)
                val lay = helper.getView<LinearLayoutCompat>(R.id.item_cart_storeinfo)
                val text = helper.getView<TextView>(R.id.item_cart_store)
                // 赋值 (cleared first, as the row may be recycled from another seller)
                text.text = null
                // Every entry is scanned without stopping at the first match, so with duplicate
                // seller_id entries the later one's selected title overwrites the earlier one's.
                for (shipping in shppingmethordlist.listIterator()) {
                    if (bean.seller_id == shipping.seller_id) {
                        for (method in shipping.methods) {
                            // If several methods are selected the last one wins; with none
                            // selected the text stays empty.
                            if (method.isSelected == true) {
                                text.text = method.title
                            }
                        }

                        // Attached only when a shipping entry matches this seller; adapterPosition
                        // is read at tap time, so the reported position follows the row if items
                        // shift.
                        lay.setOnClickListener({
                            onItemChildClickListener?.onItemChildClick(this,it,helper.adapterPosition)
                        })
                    }
                }
                tvName.text = bean.store_name

                Glide.with(mContext).load(bean.avatar).placeholder(R.drawable.img_place_holder)
                        .error(R.drawable.img_place_holder).into(img)

            }
            // 商品
            2 -> {
                val bean = item as CheckoutBean.ProductGroupsBean.ProductsBean
                // 得到控件
                val img = helper.getView<ImageView>(R.id.item_checkout_product_img)
                val name = helper.getView<TextView>(R.id.item_checkout_product_tv_name)
                val attr = helper.getView<TextView>(R.id.item_checkout_product_tv_attr)
                val price = helper.getView<TextView>(R.id.item_checkout_product_tv_price)
                // 赋值
                name.text = bean.name
                Glide.with(mContext).load(bean.image)
                        .placeholder(R.drawable.img_place_holder)
                        .error(R.drawable.img_place_holder).into(img)
                // Example: price_format "¥10.00", quantity 3 and subtotal_format "¥30.00" give
                // "¥10.00 × 3 = ¥30.00"; the subtotal is shown as supplied, not computed here.
                price.text = bean.price_format + " × " + bean.quantity + " = " + bean.subtotal_format
                // Both branches set visibility because a recycled row keeps the previous product's
                // state; a null, empty or blank label hides the line.
                if (bean.option_label.isNullOrBlank()) {
                    attr.visibility=View.GONE
                } else {
                    attr.visibility=View.VISIBLE
                    attr.text=bean.option_label
                }
            }
        }

    }
}
