/*
 * Filter option whose adapter item type comes from flag, so each row's layout is chosen by its
 * data.
 */
package cn.welrefen.aoyishihe.bean.local

import cn.welrefen.aoyishihe.enums.FilterType
import com.chad.library.adapter.base.entity.MultiItemEntity

data class FilterEntity(
        val name: String,
        val type: FilterType,
        val id: Int,
        val value: String,
        val flag: Int
) : MultiItemEntity {
    override fun getItemType(): Int = flag
}
