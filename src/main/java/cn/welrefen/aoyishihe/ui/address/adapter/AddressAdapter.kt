/*
 * Binds each address to a row with a name-and-phone title, a formatted address and three tappable
 * views. Taps on edit, delete and check are forwarded to the item-child click listener together
 * with the row's position. changeDefault moves the default flag between rows, and each row's check
 * view shows as selected when its address is the default.
 */
package cn.welrefen.aoyishihe.ui.address.adapter

import android.support.v7.widget.LinearLayoutCompat
import android.view.View
import android.widget.TextView
import cn.welrefen.aoyishihe.AppConfig
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.cloud.AddressBean
import cn.welrefen.aoyishihe.enums.Global
import cn.welrefen.aoyishihe.utils.FormatUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 收货地址
 */
class AddressAdapter(data: List<AddressBean.AddressesBean>) :
    BaseQuickAdapter<AddressBean.AddressesBean, AddressAdapter.ViewHolder>(
        R.layout.item_address_list, data
    ) {

    /**
     * A null item throws at the first line; holder is force-unwrapped in every title branch, so it
     * is known non-null for the rest of the method.
     */
    override fun convert(holder: ViewHolder?, item: AddressBean.AddressesBean?) {
        if (!item!!.telephone.isNullOrBlank()) {
            if (AppConfig.international == Global.DOMESTIC) {
                holder!!.tvTitle.text = item.firstname + " (" + FormatUtil.hidePhoneNumber(item.telephone) + ")"
            } else {
                // For example, firstname A, lastname B and calling_code 86 give "A B (+86"
                // followed by the masked number and ")", with no space after the code.
                holder!!.tvTitle.text = item.firstname + " " + item.lastname + " (+" + item.calling_code + FormatUtil.hidePhoneNumber(item.telephone) + ")"
            }
        } else {
            if (AppConfig.international == Global.DOMESTIC) {
                holder!!.tvTitle.text = item.firstname
            } else {
                holder!!.tvTitle.text = item.firstname + " " + item.lastname
            }
        }

        holder.tvContent.text = FormatUtil.displayAddress(item)

        holder.llEdit.setOnClickListener {
            // adapterPosition is read at tap time rather than captured at bind, so it reflects the
            // row's current position.
            onItemChildClickListener?.onItemChildClick(this, it, holder.adapterPosition)
        }
        holder.llDelete.setOnClickListener {
            onItemChildClickListener?.onItemChildClick(this, it, holder.adapterPosition)
        }
        holder.check.setOnClickListener {
            onItemChildClickListener?.onItemChildClick(this, it, holder.adapterPosition)
        }

        holder.check.isSelected = item.isIs_default
    }

    /**
     * Matches by address_id; if no row matches, every row is left non-default, and a row that was
     * already default is notified twice.
     */
    fun changeDefault(bean: AddressBean.AddressesBean) {
        // Clears every default and marks the matching id, so exactly that row stays default.
        for ((index, value) in data.withIndex()) {
            if (value.isIs_default) {
                value.isIs_default = false
                notifyItemChanged(index)
            }
            if (bean.address_id == value.address_id) {
                value.isIs_default = true
                notifyItemChanged(index)
            }
        }
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.item_address_title)
        val tvContent: TextView = itemView.findViewById(R.id.item_address_content)
        val llEdit: LinearLayoutCompat = itemView.findViewById(R.id.item_address_ll_edit)
        val llDelete: LinearLayoutCompat = itemView.findViewById(R.id.item_address_ll_delete)
        val check: TextView = itemView.findViewById(R.id.item_address_check)
    }
}
