/*
 * Shows one row per login method: each LoginMethod is bound into an item_login row, with its icon
 * and label copied into the row's image and text views.
 */
package cn.welrefen.aoyishihe.ui.account.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.enums.LoginMethod

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 登录方式
 */
class LoginAdapter(data: List<LoginMethod>) : BaseQuickAdapter<LoginMethod, LoginAdapter.ViewHolder>(R.layout.item_login, data) {

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        /**
         * The !! makes holder creation fail at once if item_login lacks this id.
         */
        val img: ImageView = itemView.findViewById<ImageView>(R.id.item_login_img)!!
        val tvName: TextView = itemView.findViewById<TextView>(R.id.item_login_tv_name)!!
    }

    /**
     * Both values are resource ids from the enum, and setText with an Int looks up a string
     * resource.
     */
    override fun convert(holder: ViewHolder?, item: LoginMethod?) {
        holder!!.img.setImageResource(item!!.icon)
        holder.tvName.setText(item.displayId)
    }
}
