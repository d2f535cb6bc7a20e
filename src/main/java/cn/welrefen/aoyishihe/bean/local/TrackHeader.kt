/*
 * Header row of the same multi-item list holding code, name and number; it always reports item
 * type 1.
 */
package cn.welrefen.aoyishihe.bean.local

import com.chad.library.adapter.base.entity.MultiItemEntity

data class TrackHeader(
        val code: String,
        val name: String,
        val number: String): MultiItemEntity {
    override fun getItemType(): Int {
        return 1
    }
}
