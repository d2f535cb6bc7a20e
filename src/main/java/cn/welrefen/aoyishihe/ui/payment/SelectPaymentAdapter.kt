/*
 * Binds one row per payment method, each with an icon, a title and a check box, and keeps the
 * single selection in checkArray, keyed by adapter position. A default code set through
 * setDefaultPayment marks the matching row until the user taps a box. A tap clears the array,
 * marks the tapped row, forwards the click to the item child click listener and rebinds every row.
 */
package cn.welrefen.aoyishihe.ui.payment

import android.util.SparseBooleanArray
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.cloud.CheckoutBean
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SelectPaymentAdapter(data: List<CheckoutBean.PaymentMethodsBean>) :
    BaseQuickAdapter<CheckoutBean.PaymentMethodsBean, SelectPaymentAdapter.ViewHolder>(
        R.layout.item_select_payment, data
    ) {

    /**
     * Code of the method to pre-select, compared with each item's code while binding.
     */
    private var defaultPayment: String? = null
    /**
     * Becomes true after a user tap, which stops the default from re-marking its row;
     * setDefaultPayment resets it.
     */
    private var isClick: Boolean = false
    private val checkArray = SparseBooleanArray()

    override fun convert(holder: ViewHolder?, item: CheckoutBean.PaymentMethodsBean?) {
        holder!!.tvName.text = item!!.title
        holder.icon.visibility = View.VISIBLE
        Glide.with(mContext).load(item.icon)
            .placeholder(R.drawable.img_place_holder)
            .error(R.drawable.img_place_holder)
            .into(holder.icon)
        holder.check.setOnClickListener {
            // Clearing first leaves at most one true entry, so the previous row shows unchecked
            // once notifyDataSetChanged rebinds everything.
            checkArray.clear()
            checkArray.put(holder.adapterPosition, true)
            isClick = true
            onItemChildClickListener?.onItemChildClick(this@SelectPaymentAdapter, it, holder.adapterPosition)
            notifyDataSetChanged()
        }
        // Pre-select the default payment until the user picks one manually
        if (defaultPayment != null && item.code == defaultPayment && !isClick) {
            checkArray.put(holder.adapterPosition, true)
        }
        // Positions missing from the array read as false, so a recycled row has its box reset
        // rather than keeping its old state.
        holder.check.isChecked = checkArray[holder.adapterPosition]
    }

    fun setDefaultPayment(code: String) {
        defaultPayment = code
        // A new default takes effect again even after an earlier manual pick.
        isClick = false
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById<ImageView>(R.id.item_select_payment_icon)!!
        val tvName: TextView = itemView.findViewById<TextView>(R.id.item_select_payment_tv_name)!!
        val check: CheckBox = itemView.findViewById<CheckBox>(R.id.item_select_payment_check)!!
    }
}
