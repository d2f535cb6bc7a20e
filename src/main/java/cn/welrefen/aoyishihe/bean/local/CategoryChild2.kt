/*
 * Category list entry reported as adapter item type 2, so it can be laid out apart from type 1.
 */
package cn.welrefen.aoyishihe.bean.local

import com.chad.library.adapter.base.entity.MultiItemEntity

data class CategoryChild2(
        val categoryId: Int,            // 分类ID
        val image: String,              // 小图
        val name: String,               // 名称
        val originalImage: String       // 大图
) : MultiItemEntity {
    override fun getItemType(): Int = 2
}
