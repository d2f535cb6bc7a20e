/*
 * Shows a two-level filter list in which parent rows are headings and child rows are check boxes,
 * and records which options are ticked. Selections live in checkMap, one SparseArray per filter
 * type, keyed by adapter position and holding the option's value. convert both reads and writes
 * that state as rows bind, and reset empties it and rebinds every row so every box shows
 * unchecked.
 */
package cn.welrefen.aoyishihe.ui.product.adapter

import android.util.SparseArray
import android.widget.CheckBox
import android.widget.TextView

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.local.FilterEntity
import cn.welrefen.aoyishihe.enums.FilterType

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity

import java.util.HashMap

class FilterAdapter(data: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
    companion object {
        const val parent = 1
        const val child = 2
    }

    /**
     * Maps a FilterType name to its ticked options; a position counts as ticked while it holds a
     * non-blank value.
     */
    val checkMap = HashMap<String, SparseArray<String>>()

    init {
        addItemType(parent, R.layout.item_filter_parent)
        addItemType(child, R.layout.item_filter_child)

        // 初始化选中表
        checkMap[FilterType.ATTRIBUTE.name] = SparseArray()
        checkMap[FilterType.OPTION.name] = SparseArray()
        checkMap[FilterType.MANUFACTURER.name] = SparseArray()
        checkMap[FilterType.VARIANT.name] = SparseArray()
    }

    override fun convert(holder: BaseViewHolder?, item: MultiItemEntity?) {
        val entity = item as FilterEntity

        when (holder!!.itemViewType) {
            parent -> {
                val tv = holder.getView<TextView>(R.id.item_filter_tv_name)
                tv.text = entity.name
            }
            child -> {
                val cb = holder.getView<CheckBox>(R.id.item_filter_tv_option)
                cb.text = entity.name
                cb.setOnCheckedChangeListener { button, isChecked ->
                    if (isChecked) {
                        checkMap[entity.type.name]!!.put(holder.adapterPosition, entity.value)
                    } else {
                        checkMap[entity.type.name]!!.delete(holder.adapterPosition)
                    }
                }
                // The new listener is already attached here, so this assignment writes back into
                // this row's own type entry rather than through the listener of the row the view
                // was recycled from.
                cb.isChecked = !checkMap[entity.type.name]!!.get(holder.adapterPosition, "").isNullOrBlank()
            }
        }
    }

    fun reset() {
        checkMap.keys.forEach {
            checkMap[it]?.clear()
        }
        this.notifyDataSetChanged()
    }
}
