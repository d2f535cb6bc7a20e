/*
 * Binds rows of item type 1 to item_product_1 from ProductListBean.DataBean; entities of any other
 * type get no binding. Each bind sets every field, including clearing the old price and hiding
 * tags, because rows are recycled and would otherwise keep a previous product's values. Prices are
 * compared as raw values but shown from their preformatted strings.
 */
package cn.welrefen.aoyishihe.ui.product.adapter

import android.support.v7.widget.LinearLayoutCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.welrefen.aoyishihe.AppConfig
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.cloud.ProductListBean

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity

class ProductListAdapter(data: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
    init {
        addItemType(1, R.layout.item_product_1)
    }

    override fun convert(helper: BaseViewHolder?, multiItemEntity: MultiItemEntity?) {
        when (helper!!.itemViewType) {
            1 -> {
                // The cast throws if a type-1 entity is not a ProductListBean.DataBean.
                multiItemEntity as ProductListBean.DataBean
                // 店铺类型(平台自营/商家商品)
                helper.getView<TextView>(R.id.store_type).apply {
                    // A product with no seller is labelled as the platform's own; any non-null
                    // seller marks it as a merchant product.
                    if (multiItemEntity.seller == null) {
                        setText(R.string.proprietary)
                    } else {
                        setText(R.string.business_products)
                    }
                }
                // 价格(折前原价)
                helper.getView<TextView>(R.id.item_product_tv_old_price).apply {
                    // Equal prices mean no discount, so no old price is shown; for example
                    // origin_price 99 and price 99 leaves it blank, while 129 against 99 shows the
                    // struck-through origin_price_format.
                    if (multiItemEntity.origin_price == multiItemEntity.price) {
                        text = ""
                        helper.getView<TextView>(R.id.item_product_tv_flash).visibility = View.GONE
                    } else {
                        val span = SpannableString(multiItemEntity.origin_price_format)
                        // The span runs from index 0 to the string's length, so the whole old
                        // price is struck through.
                        span.setSpan(StrikethroughSpan(), 0, span.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                        text = span
                        // 限时折扣标签
                        helper.getView<TextView>(R.id.item_product_tv_flash).apply {
                            // The flash-sale tag shows only on a discounted product; a row with
                            // equal prices hides it above, so a recycled row does not keep it.
                            if (multiItemEntity.flash_seconds > 0) {
                                visibility = View.VISIBLE
                            } else {
                                visibility = View.GONE
                            }
                        }
                    }
                }
                // 商品名
                helper.getView<TextView>(R.id.item_product_tv_name).apply {
                    // In debug builds the product id is prefixed, so id 42 and name Tea give
                    // "[42]Tea".
                    if (AppConfig.debug) {
                        text = "[${multiItemEntity.product_id}]${multiItemEntity.name}"
                    } else {
                        text = multiItemEntity.name
                    }
                }
                // 价格(折后售价)
                helper.getView<TextView>(R.id.item_product_tv_new_price).apply {
                    text = multiItemEntity.price_format
                }
                // 店名
                helper.getView<LinearLayoutCompat>(R.id.item_product_ll_seller).apply {
                    // The seller block is hidden on every row, whatever the seller.
                    this.visibility = View.GONE
                    helper.getView<TextView>(R.id.item_product_tv_seller_name)
                }
                // 商品图片
                helper.getView<ImageView>(R.id.item_product_img).apply {
                    // The same placeholder stands in while loading and on failure, and Glide
                    // replaces any earlier request on a recycled view.
                    Glide.with(mContext).load(multiItemEntity.image)
                        .placeholder(R.drawable.img_place_holder)
                        .error(R.drawable.img_place_holder)
                        .into(this)
                }

            }
        }
    }
}
