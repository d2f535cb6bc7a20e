/*
 * Binds each coupon to an item_coupon row, filling in the name, the minimum-spend text, the
 * start–end date range and a discount label. The discount label depends on the coupon type. For
 * percentage coupons it also depends on the language code stored in AppPreferences.
 */
package cn.welrefen.aoyishihe.ui.personal.adapter

import android.view.View
import android.widget.TextView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.cloud.CouponBean
import cn.welrefen.aoyishihe.enums.CouponType
import cn.welrefen.aoyishihe.enums.Language
import cn.welrefen.aoyishihe.utils.preferences.AppPreferences
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * [CouponAdapter]
 * 优惠券
 */
class CouponAdapter(
    dataList: List<CouponBean.CouponsBean>
) : BaseQuickAdapter<CouponBean.CouponsBean, CouponAdapter.ViewHolder>(
    R.layout.item_coupon,
    dataList
) {
    /**
     * Both arguments are forced non-null, so a null holder or item throws instead of leaving the
     * row blank.
     */
    override fun convert(holder: ViewHolder?, item: CouponBean.CouponsBean?) {
        holder!!.tvName.text = item!!.name
        holder.tvLimit.text = String.format(mContext.getString(R.string.coupon_limit), item.total_format)
        holder.tvTime.text = item.date_start + " - " + item.date_end
        // For type P with a simplified-Chinese language code, the percent off becomes a tenths
        // value: discount 15 gives (100 - 15) / 10.0 = 8.5, shown as "8.5", and discount 20 gives
        // 8.0, which removeSuffix trims to "8". Other languages show "-15%". Type F shows the
        // server's discount_format unchanged.
        item.type.also {
            if (it == CouponType.P.type) {
                if (AppPreferences.instance.languageCode.contains(Language.CHINESE_SIMPLIFIED.code)) {
                    holder.tvDisc.text = String.format(
                        mContext.getString(R.string.coupon_off),
                        ((100 - item.discount) / 10.0).toString().removeSuffix(".0")
                    )
                } else {
                    holder.tvDisc.text = "-" + item.discount + "%"
                }
            } else if (it == CouponType.F.type) {
                holder.tvDisc.text = item.discount_format
            }
        }
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById<TextView>(R.id.item_coupon_tv_name)!!
        val tvDisc: TextView = itemView.findViewById<TextView>(R.id.item_coupon_tv_discount)!!
        val tvLimit: TextView = itemView.findViewById<TextView>(R.id.item_coupon_tv_limit)!!
        val tvTime: TextView = itemView.findViewById<TextView>(R.id.item_coupon_tv_time)!!
    }
}
