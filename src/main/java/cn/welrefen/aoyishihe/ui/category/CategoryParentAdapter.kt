/*
 * Shows top-level categories as a single-choice list, with the first row selected at the start.
 * Selection is kept in two places: a flag per adapter position, and the position last chosen. A
 * tap on another row moves the flag and redraws the old row. It then passes the tap to the
 * adapter's item-click listener, which must be set before any tap because it is called with no
 * null check.
 */
package cn.welrefen.aoyishihe.ui.category

import android.util.SparseBooleanArray
import android.view.View
import android.widget.TextView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.cloud.CategoryBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CategoryParentAdapter(data: List<CategoryBean.CategoriesBean>) : BaseQuickAdapter<CategoryBean.CategoriesBean, CategoryParentAdapter.ViewHolder>(R.layout.item_category_parent, data) {

    /**
     * Position of the highlighted row; a tap on this same position is ignored.
     */
    private var currentSelected = 0

    private val selectedArray = SparseBooleanArray()

    init {
        selectedArray.put(0, true)
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {

        val tvName: TextView = itemView.findViewById(R.id.item_category_parent_tv_name)

    }

    override fun convert(holder: ViewHolder, item: CategoryBean.CategoriesBean) {
        holder.tvName.text = item.name
        // A position with no stored flag reads as false. Clearing isSelected here removes a
        // highlight left on a recycled holder.
        if (selectedArray[holder.adapterPosition, false]){
            holder.tvName.isSelected = true
        }else{
            holder.tvName.isSelected = false
            selectedArray.put(holder.adapterPosition,false)
        }
        holder.tvName.setOnClickListener click@ {
            if (holder.adapterPosition == currentSelected) return@click
            it.isSelected = true
            selectedArray.put(holder.adapterPosition, true)
            // The old row changes only through notifyItemChanged, which re-binds it with its new
            // false flag. The tapped row is set directly on its view. Example: selected 0, tap 3
            // gives flags 3 true and 0 false, row 0 is redrawn and currentSelected becomes 3.
            selectedArray.put(currentSelected, false)
            notifyItemChanged(currentSelected)
            currentSelected = holder.adapterPosition
            onItemClickListener.onItemClick(this, it, holder.adapterPosition)
        }
    }

}
