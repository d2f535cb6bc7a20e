/*
 * Shows each shipping method as a row with its title, formatted cost and a visible checkbox, and
 * keeps at most one row checked. The check state lives in one position-keyed SparseBooleanArray
 * shared by all rows: a server-selected row seeds it on bind, a click replaces its contents with
 * the clicked position, and the full refresh that follows rebinds every row so each checkbox reads
 * its state back from the array.
 */
package cn.welrefen.aoyishihe.ui.cart.adapter

import android.util.SparseBooleanArray
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.cloud.CheckoutBean

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SelectShippingAdapter(data: List<CheckoutBean.ShippingMethodsBean.MethodsBean>)
    : BaseQuickAdapter<CheckoutBean.ShippingMethodsBean.MethodsBean, SelectShippingAdapter.ViewHolder>(
    R.layout.common_item_option, data) {

    override fun convert(holder: ViewHolder?, item: CheckoutBean.ShippingMethodsBean.MethodsBean?) {
        holder!!.apply {
            tvName.text = item!!.title
            tvValue.text = item.cost_format
            cartCheck.visibility = View.VISIBLE

            // The server's choice is taken until a row is checked, so a click's choice outlives the
            // rebinds.
            if (item.isSelected && checkArray.size() == 0) checkArray.put(adapterPosition, true)
            // Only one shipping method can be checked at a time
            cartCheck.setOnClickListener {
                checkArray.clear()
                // adapterPosition is read when the click happens, so it is the row's current
                // position, not the one it had when bound.
                checkArray.put(adapterPosition, true)
                notifyDataSetChanged()
            }

            // A position with no entry reads as false, so unchecked rows need nothing stored.
            cartCheck.isChecked = checkArray.get(adapterPosition)
        }
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById<ImageView>(R.id.item_option_icon)!!
        val tvName: TextView = itemView.findViewById<TextView>(R.id.item_option_tv_title)!!
        val tvValue: TextView = itemView.findViewById<TextView>(R.id.item_option_tv_value)!!
        val arrow: ImageView = itemView.findViewById<ImageView>(R.id.item_option_arrow)!!
        val cartCheck: CheckBox = itemView.findViewById<CheckBox>(R.id.item_cart_check)!!
    }

    private val checkArray = SparseBooleanArray()
}
