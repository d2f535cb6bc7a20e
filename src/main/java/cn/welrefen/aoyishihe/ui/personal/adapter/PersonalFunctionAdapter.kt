/*
 * Fills item_personal_function rows for the personal-center function list, each with an icon and a
 * name taken from a TextImageResBean.
 */
package cn.welrefen.aoyishihe.ui.personal.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.local.TextImageResBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * [PersonalFunctionAdapter]
 * 个人中心功能列表 适配器
 */
class PersonalFunctionAdapter(
    dataList: List<TextImageResBean>
) : BaseQuickAdapter<TextImageResBean, PersonalFunctionAdapter.ViewHolder>(
    R.layout.item_personal_function,
    dataList
) {
    /**
     * The holder and item are forced non-null. imageRes goes straight to setImageResource, so it
     * must be a valid drawable id.
     */
    override fun convert(holder: ViewHolder?, item: TextImageResBean?) {
        holder!!.image.setImageResource(item!!.imageRes)
        holder.name.text = item.name
    }

    /**
     * The views are found once when the holder is built and then kept, so convert does no view
     * lookups on each bind.
     */
    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val image: ImageView = itemView.findViewById<ImageView>(R.id.item_personal_function_img)!!
        val name: TextView = itemView.findViewById<TextView>(R.id.item_personal_function_tv_name)!!
    }
}
