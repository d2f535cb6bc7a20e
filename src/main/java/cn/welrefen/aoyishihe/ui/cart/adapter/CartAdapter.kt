/*
 * Binds cart product rows and keeps two ways of showing a row's checkbox. Outside edit mode the
 * box mirrors each item's isSelected; in edit mode it reads and writes editCheckArray, keyed by
 * cart_id. Clicks on the name, image, plus, minus, delete icon and (outside edit mode) the
 * checkbox go to the item-child click listener with the holder's position, so the owning screen
 * handles quantity, deletion and selection. toggleMode, selectAll and notifyData each redraw every
 * row, and toggleMode and notifyData also empty editCheckArray, so edit-mode choices are lost on a
 * mode switch or a data refresh.
 */
package cn.welrefen.aoyishihe.ui.cart.adapter

import android.util.SparseBooleanArray
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.cloud.CartBean
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 购物车Adapter
 */
class CartAdapter(data: List<CartBean.ProductsBean>)
    : BaseQuickAdapter<CartBean.ProductsBean, CartAdapter.ViewHolder>(R.layout.item_cart_product, data) {

    // RecyclerView当前状态，是否为编辑模式
    private var isEdit = false
    // 点击编辑后临时保存选中状态的集合
    val editCheckArray = SparseBooleanArray()

    override fun convert(holder: ViewHolder?, item: CartBean.ProductsBean?) {
        holder!!.tvName.text = item!!.name
        holder.tvName.setOnClickListener {
            // adapterPosition is read when the click happens, not when the row is bound, so the
            // listener reports the row's current position even after items above it move.
            onItemChildClickListener?.onItemChildClick(this, it, holder.adapterPosition) }
        // 商品规格非必须，也就是有的商品可能没有这个，有的有，所以这里要做操作
        if (item.option_label.isNullOrBlank()) {
            // Both branches set visibility because rows are recycled; without the VISIBLE branch a
            // reused row that once hid the label would stay hidden.
            holder.tvAttr.visibility = View.GONE
        } else {
            holder.tvAttr.visibility = View.VISIBLE
            holder.tvAttr.text = item.option_label
        }
        holder.tvPrice.text = item.price_format
        holder.tvSubtotal.text = item.subtotal_format
        // 图片加载
        mContext.let { Glide.with(it)
                .load(item.image)
                .placeholder(R.drawable.img_place_holder)
                .error(R.drawable.img_place_holder)
                .into(holder.image) }
        holder.image.setOnClickListener {
            onItemChildClickListener?.onItemChildClick(this, it, holder.adapterPosition) }
        holder.tvQuantity.text = item.quantity.toString()
        holder.tvPlus.setOnClickListener { onItemChildClickListener?.onItemChildClick(this, it, holder.adapterPosition) }
        holder.tvMinus.setOnClickListener { onItemChildClickListener?.onItemChildClick(this, it, holder.adapterPosition) }
        // 根据数据来判断是否被选中
        if (isEdit) {
            // A cart_id with no entry counts as unchecked. Entering edit mode clears the array, so
            // every box starts empty; after selectAll every cart_id maps to true.
            holder.check.isChecked = editCheckArray.get(item.cart_id, false)
        } else {
            holder.check.isChecked = item.isSelected
        }
        // The CheckBox has already toggled itself when this runs, so isChecked holds the new
        // state. Outside edit mode item.isSelected is not changed here, and the owner must update
        // it or the next rebind shows the old state.
        holder.check.setOnClickListener {
            if (isEdit) {
                // 编辑模式(编辑模式暂不支持提交到服务器)
                editCheckArray.put(item.cart_id, holder.check.isChecked)
            } else {
                // 非编辑模式
                onItemChildClickListener?.onItemChildClick(this, holder.check, holder.adapterPosition)
            }
        }
        holder.icDel.setOnClickListener { onItemChildClickListener?.onItemChildClick(this, it, holder.adapterPosition) }
    }

    /**
     * 切换编辑模式
     */
    fun toggleMode() {
        isEdit = !isEdit
        // Going through notifyData clears the array both when entering and when leaving edit mode.
        notifyData()
    }

    /**
     * 全选
     */
    fun selectAll() {
        // Only rows bound while isEdit is true show these values; outside edit mode rows still
        // show isSelected.
        editCheckArray.clear()
        for (bean in data) {
            editCheckArray.put(bean.cart_id, true)
        }
        notifyDataSetChanged()
    }

    /**
     * 数据改变时刷新数据
     */
    fun notifyData() {
        // Call this after the list changes. Clearing drops cart_ids that may no longer exist, and
        // it also drops any edit-mode choices.
        editCheckArray.clear()
        notifyDataSetChanged()
    }

    /**
     * ViewHolder
     */
    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        /**
         * The !! makes a layout without this id fail when the holder is created rather than during
         * binding.
         */
        val check: CheckBox = itemView.findViewById<CheckBox>(R.id.item_cart_check)!!
        val image: ImageView = itemView.findViewById<ImageView>(R.id.item_cart_image)!!
        val tvName: TextView = itemView.findViewById<TextView>(R.id.item_cart_tv_name)!!
        val tvAttr: TextView = itemView.findViewById<TextView>(R.id.item_cart_tv_attr)!!
        val tvPrice: TextView = itemView.findViewById<TextView>(R.id.item_cart_tv_price)!!
        val tvPlus: TextView = itemView.findViewById<TextView>(R.id.item_cart_tv_plus)!!
        val tvMinus: TextView = itemView.findViewById<TextView>(R.id.item_cart_tv_minus)!!
        val tvQuantity: TextView = itemView.findViewById<TextView>(R.id.item_cart_tv_quantity)!!
        val tvSubtotal: TextView = itemView.findViewById<TextView>(R.id.item_cart_tv_subtotal)!!
        val icDel: ImageView = itemView.findViewById<ImageView>(R.id.item_cart_ic_del)!!
    }
}
