/*
 * Lists checkout order totals as title and value rows in the shared option-item layout; the custom
 * ViewHolder finds its four views once, so each bind only sets text and visibility.
 */
package cn.welrefen.aoyishihe.ui.cart.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.cloud.CheckoutBean

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CheckoutPriceAdapter(data: List<CheckoutBean.OrderTotalsBean>) : BaseQuickAdapter<CheckoutBean.OrderTotalsBean, CheckoutPriceAdapter.ViewHolder>(R.layout.common_item_option, data) {

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.item_option_icon)
        val tvName: TextView = itemView.findViewById(R.id.item_option_tv_title)
        val tvValue: TextView = itemView.findViewById(R.id.item_option_tv_value)
        val arrow: ImageView = itemView.findViewById(R.id.item_option_arrow)
    }

    override fun convert(helper: ViewHolder?, item: CheckoutBean.OrderTotalsBean?) {
        // Both arguments are asserted non-null, so a null item throws; value_format is displayed
        // as supplied, with no formatting here.
        helper!!.tvName.text = item!!.title
        helper.tvValue.text = item.value_format
        // 隐藏图标和箭头
        helper.arrow.visibility = View.GONE
        helper.icon.visibility = View.GONE
    }
}
