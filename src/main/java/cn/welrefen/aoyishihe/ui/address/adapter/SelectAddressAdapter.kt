/*
 * Binds address rows for a single-choice list. Each row shows the name with a masked phone number,
 * then the address with a default tag. It tracks which row's checkbox is ticked by adapter
 * position. A checkbox tap clears every mark, marks that row, forwards the tap to the child-click
 * listener and rebinds all rows. setDefaultCheck preselects the row whose address_id matches,
 * until the user taps a row.
 */
package cn.welrefen.aoyishihe.ui.address.adapter

import android.util.SparseBooleanArray
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.cloud.AddressBean
import cn.welrefen.aoyishihe.utils.FormatUtil

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SelectAddressAdapter(data: List<AddressBean.AddressesBean>) :
    BaseQuickAdapter<AddressBean.AddressesBean, SelectAddressAdapter.ViewHolder>(R.layout.item_address_select, data) {
    /**
     * Checked state keyed by adapter position. After any tap, only the tapped position is set,
     * because each tap clears the array first.
     */
    private val checkArray = SparseBooleanArray()
    private var isClick: Boolean = false
    private var defaultId: Int? = null

    override fun convert(holder: ViewHolder?, item: AddressBean.AddressesBean?) {
        //用户名称 + 手机号码
        val title = item!!.firstname +
                (if (item.telephone != null) "(" + FormatUtil.hidePhoneNumber(item.telephone) + ")" else "")
        holder!!.tvTitle.text = title
        val defTag = if (item.isIs_default) "[${mContext.getString(R.string._default)}]" else ""
        //默认标签 + 真实地址
        holder.tvContent.text = defTag + FormatUtil.displayAddress(item)
        holder.imgEdit.setOnClickListener { onItemChildClickListener?.onItemChildClick(this@SelectAddressAdapter, it, holder.adapterPosition) }
        holder.check.setOnClickListener {
            checkArray.clear()
            checkArray.put(holder.adapterPosition, true)
            isClick = true
            onItemChildClickListener?.onItemChildClick(this@SelectAddressAdapter, it, holder.adapterPosition)
            notifyDataSetChanged()
        }
        if (defaultId != null) {
            val id = item.address_id
            // The default id only marks a row while isClick is false, so a user's tap overrides
            // setDefaultCheck until it is called again.
            if (id == defaultId && !isClick) checkArray.put(holder.adapterPosition, true)
        }
        // Positions that were never put read as false, so those rows show unchecked.
        holder.check.isChecked = checkArray[holder.adapterPosition]
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val check: CheckBox = itemView.findViewById<CheckBox>(R.id.item_address_check)!!
        val tvTitle: TextView = itemView.findViewById<TextView>(R.id.item_address_title)!!
        val tvContent: TextView = itemView.findViewById<TextView>(R.id.item_address_content)!!
        val imgEdit: ImageView = itemView.findViewById<ImageView>(R.id.item_address_edit)!!
    }

    fun setDefaultCheck(id: Int) {
        defaultId = id
        // Resetting isClick lets the new default id take effect in the rebind that follows.
        isClick = false
        notifyDataSetChanged()
    }
}
