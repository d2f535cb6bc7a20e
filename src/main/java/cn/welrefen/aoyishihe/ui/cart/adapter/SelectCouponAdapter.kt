/*
 * Shows coupons for the user to pick, keeping at most one checked. checkArray, keyed by adapter
 * position, decides each checkbox's state on every bind; a tap rewrites it, notifies the item
 * child click listener, then redraws all rows. setDefaultCheck preselects a coupon by code, which
 * holds only until the user taps a checkbox.
 */
package cn.welrefen.aoyishihe.ui.cart.adapter

import android.util.SparseBooleanArray
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.cloud.CouponBean
import cn.welrefen.aoyishihe.enums.CouponType
import cn.welrefen.aoyishihe.utils.preferences.AppPreferences

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import java.util.Locale

class SelectCouponAdapter(data: List<CouponBean.CouponsBean>) : BaseQuickAdapter<CouponBean.CouponsBean, SelectCouponAdapter.ViewHolder>(R.layout.item_select_coupon, data) {
    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val check: CheckBox=itemView.findViewById(R.id.item_select_coupon_cb)
        val tvTitle: TextView = itemView.findViewById(R.id.item_select_coupon_tv_title)
        val tvName: TextView = itemView.findViewById(R.id.item_select_coupon_tv_name)
        val tvLimit: TextView = itemView.findViewById(R.id.item_select_coupon_tv_limit)
        val tvTime: TextView = itemView.findViewById(R.id.item_select_coupon_tv_time)
    }

    // 是否选中了
    private var isClick = false
    // 外部传入的默认选中值
    private var defaultCode: String? = null

    /**
     * Holds at most one true entry since every tap clears it first, and it is already updated by
     * the time the click listener runs.
     */
    val checkArray = SparseBooleanArray()

    override fun convert(helper: ViewHolder?, item: CouponBean.CouponsBean?) {
        when (item!!.type) {
            CouponType.P.type -> {
                // Checks the saved app language, not the device locale; contains also matches
                // longer language tags that include the Chinese code.
                if (AppPreferences.instance.language.contains(Locale.CHINESE.language)) {
                    // In Chinese the discount is shown as a fold count, e.g. discount 20 gives
                    // (100 - 20) / 10 = 8 and discount 15 gives 8.5.
                    helper!!.tvTitle.text = String.format(mContext.getString(R.string.coupon_off), ((100 - item.discount) / 10.0).toString().removeSuffix(".0"))
                } else {
                    // Example: discount 20 shows "-20%".
                    helper!!.tvTitle.text = "-" + item.discount + "%"
                }
            }
            CouponType.F.type -> helper!!.tvTitle.text = item.discount_format
        }
        helper!!.tvName.text = item.name
        helper.tvLimit.text = String.format(mContext.getString(R.string.coupon_limit), item.total_format)
        helper.tvTime.text = item.date_start + " - " + item.date_end
        helper.check.setOnClickListener({
            isClick = true
            // 单选
            if (checkArray.get(helper.adapterPosition, false)) {
                checkArray.clear()
                onItemChildClickListener?.onItemChildClick(this, it, helper.adapterPosition)
                notifyDataSetChanged()
            } else {
                checkArray.clear()
                checkArray.put(helper.adapterPosition, true)
                onItemChildClickListener?.onItemChildClick(this, it, helper.adapterPosition)
                notifyDataSetChanged()
            }
        })
        // Applied when the matching row binds; skipped once isClick is set, so the default cannot
        // re-check a coupon after the user's tap.
        if (defaultCode != null && item.code == defaultCode && !isClick) {
            checkArray.put(helper.adapterPosition, true)
        }
        helper.check.isChecked = checkArray.get(helper.adapterPosition, false)
    }

    fun setDefaultCheck(code: String) {
        defaultCode = code
        // Resetting isClick lets the new default apply on the redraw that follows.
        isClick = false
        notifyDataSetChanged()
    }
}
