/*
 * Shows each LanguageEntity as a row with its language title and an optional icon. An imageRes of
 * 0 means no icon.
 */
package cn.welrefen.aoyishihe.ui.personal.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.local.LanguageEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class LanguageAdapter(
    dataList: MutableList<LanguageEntity>
) : BaseQuickAdapter<LanguageEntity, LanguageAdapter.ViewHolder>(
    R.layout.item_language,
    dataList
) {
    override fun convert(holder: ViewHolder?, item: LanguageEntity?) {
        holder!!.text.setText(item!!.language.title)
        if (item.imageRes == 0) {
            // GONE rather than INVISIBLE, so a missing icon takes no space in the row.
            holder.image.visibility = View.GONE
        } else {
            // Visibility is set back to VISIBLE because a recycled row may have been hidden for an
            // earlier item.
            holder.image.visibility = View.VISIBLE
            holder.image.setImageResource(item.imageRes)
        }
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val image: ImageView = itemView.findViewById<ImageView>(R.id.item_language_img)!!
        val text: TextView = itemView.findViewById<TextView>(R.id.item_language_tv)!!
    }
}
