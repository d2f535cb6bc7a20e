/*
 * Renders a grouped cart list that mixes seller header rows (type 1) and product rows (type 2),
 * each inflated from its own layout registered in init. convert picks a branch by itemViewType and
 * casts the item to the matching bean class, so an item whose type number and class disagree
 * throws ClassCastException. Product rows forward clicks on the name, image, plus, minus, delete
 * icon and checkbox to the item-child click listener with the holder's position, leaving all
 * changes to the owner. toggleMode, selectAll and notifyData redraw the whole list, and toggleMode
 * and notifyData also empty editCheckArray.
 */
package cn.welrefen.aoyishihe.ui.cart.adapter

import android.support.v7.widget.LinearLayoutCompat
import android.util.SparseBooleanArray
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.cloud.CartMultiBean
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 购物车Adapter
 */
class CartMultiAdapter(data: List<MultiItemEntity>)
    : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    init {
        // These numbers must equal the itemType each entity reports, and convert matches the same
        // numbers.
        addItemType(1, R.layout.item_cart_store) // 商家
        addItemType(2, R.layout.item_cart_product) // 商品
    }

    // RecyclerView当前状态，是否为编辑模式
    private var isEdit = false
    // 点击编辑后临时保存选中状态的集合
    val editCheckArray = SparseBooleanArray()

    override fun convert(holder: BaseViewHolder?, item: MultiItemEntity?) {
        // itemViewType is the item's itemType, so it selects both the layout registered in init
        // and the branch below.
        when (holder!!.itemViewType) {
            // 商家
            1 -> {
                val bean = item as CartMultiBean.ProductGroupsBean.SellerBean
                val tvName = holder.getView<TextView>(R.id.item_cart_tv_seller_name)
                val image = holder.getView<ImageView>(R.id.item_cart_seller_img)
                // The item_seller_ll section of the seller layout is hidden on every bind.
                holder.getView<LinearLayoutCompat>(R.id.item_seller_ll).let {
                    it.visibility = View.GONE
                }
                tvName.text = bean.store_name
                // The empty listener makes the header clickable, so taps on it are accepted and do
                // nothing.
                holder.itemView.setOnClickListener {
                }
                // 图片加载
                mContext.let { Glide.with(it)
                        .load(bean.avatar)
                        .placeholder(R.drawable.img_place_holder)
                        .error(R.drawable.img_place_holder)
                        .into(image) }
            }
            // 商品
            2 -> {
                // Each !! fails at once if the product layout lacks the id.
                val check = holder.getView<CheckBox>(R.id.item_cart_check)!!
                val image = holder.getView<ImageView>(R.id.item_cart_image)!!
                val tvName = holder.getView<TextView>(R.id.item_cart_tv_name)!!
                val tvAttr = holder.getView<TextView>(R.id.item_cart_tv_attr)!!
                val tvPrice = holder.getView<TextView>(R.id.item_cart_tv_price)!!
                val tvPlus = holder.getView<TextView>(R.id.item_cart_tv_plus)!!
                val tvMinus = holder.getView<TextView>(R.id.item_cart_tv_minus)!!
                val tvQuantity = holder.getView<TextView>(R.id.item_cart_tv_quantity)!!
                val tvSubtotal = holder.getView<TextView>(R.id.item_cart_tv_subtotal)!!
                val icDel = holder.getView<ImageView>(R.id.item_cart_ic_del)!!
                // The type-2 branch relies on every type-2 entity being a ProductsBean.
                val bean = item as CartMultiBean.ProductGroupsBean.ProductsBean
                tvName.text = bean.name
                tvName.setOnClickListener {
                    onItemChildClickListener?.onItemChildClick(this, it, holder.adapterPosition) }
                // 商品规格非必须，也就是有的商品可能没有这个，有的有，所以这里要做操作
                if (bean.option_label.isNullOrBlank()) {
                    // Both branches set visibility because recycled rows keep their previous
                    // state.
                    tvAttr.visibility = View.GONE
                } else {
                    tvAttr.visibility = View.VISIBLE
                    tvAttr.text = bean.option_label
                }
                tvPrice.text = bean.price_format
                tvSubtotal.text = bean.subtotal_format
                // 图片加载
                mContext.let { Glide.with(it)
                        .load(bean.image)
                        .placeholder(R.drawable.img_place_holder)
                        .error(R.drawable.img_place_holder)
                        .into(image) }
                image.setOnClickListener {
                    onItemChildClickListener?.onItemChildClick(this, it, holder.adapterPosition) }
                tvQuantity.text = bean.quantity.toString()
                tvPlus.setOnClickListener { onItemChildClickListener?.onItemChildClick(this, it, holder.adapterPosition) }
                tvMinus.setOnClickListener { onItemChildClickListener?.onItemChildClick(this, it, holder.adapterPosition) }
                icDel.setOnClickListener { onItemChildClickListener?.onItemChildClick(this, it, holder.adapterPosition) }
                // 根据数据来判断是否被选中
                check.isChecked = bean.isSelected
                // The box has already toggled when this runs, but bean.isSelected is not changed
                // here. The owner must update the bean and refresh, or the next bind restores the
                // old state.
                check.setOnClickListener {
                    onItemChildClickListener?.onItemChildClick(this, check, holder.adapterPosition)
                }
            }
        }
    }

    /**
     * 切换编辑模式
     */
    fun toggleMode() {
        // notifyData clears editCheckArray on entering and on leaving edit mode.
        isEdit = !isEdit
        notifyData()
    }

    /**
     * 全选
     */
    fun selectAll() {
        editCheckArray.clear()
        // filterIsInstance skips seller rows, so only product cart_ids are stored. For example,
        // data [seller, product cart_id 5, product cart_id 7] gives {5: true, 7: true}.
        data.filterIsInstance<CartMultiBean.ProductGroupsBean.ProductsBean>()
                .forEach { bean -> editCheckArray.put(bean.cart_id, true) }
        notifyDataSetChanged()
    }

    /**
     * 数据改变时刷新数据
     */
    fun notifyData() {
        // Call this after the list changes. Clearing drops cart_ids that may have been removed,
        // along with any edit-mode choices.
        editCheckArray.clear()
        notifyDataSetChanged()
    }
}
