/*
 * Binds each order to an item_order row: the header texts, the action buttons chosen by order
 * status and payment code, and one inflated sub-row per ordered product. Button taps are not
 * handled here. Each of the four buttons forwards to the adapter's onItemChildClickListener with
 * the row's current adapter position, so the screen that sets that listener decides what pay,
 * track, confirm or cancel do. Because rows are recycled, every bind rewrites each visibility and
 * rebuilds the product list instead of relying on earlier state.
 */
package cn.welrefen.aoyishihe.ui.order.adapter

import android.support.v7.widget.LinearLayoutCompat
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.welrefen.aoyishihe.AppConfig
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.cloud.OrderBean
import cn.welrefen.aoyishihe.enums.OrderStatus
import cn.welrefen.aoyishihe.enums.PaymentMethod

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Description: 订单列表适配器
 * */

class OrderListAdapter(data: List<OrderBean.DataBean>) :
        BaseQuickAdapter<OrderBean.DataBean, OrderListAdapter.ViewHolder>(R.layout.item_order, data) {

    /**
     * Both arguments are asserted non-null with !!, so a null holder or item throws instead of
     * leaving a blank row.
     */
    override fun convert(holder: ViewHolder?, item: OrderBean.DataBean?) {
        // In debug builds the order id is prefixed in brackets inside the order_number format,
        // e.g. order_id 12 and number A1001 become "[12]A1001"; otherwise only the number is
        // shown.
        holder!!.tvId.text = if (AppConfig.debug) {
            String.format(mContext.getString(R.string.order_number), "[${item!!.order_id}]${item.number}")
        }else{
            String.format(mContext.getString(R.string.order_number), item!!.number.toString())
        }

        holder.tvDate.text = String.format(mContext.getString(R.string.order_time), item.created_at)
        holder.tvStatus.text = item.order_status_name
        // The count passed to the total_products format is the number of product entries, not the
        // summed quantities: two products with quantity 3 each give "2".
        holder.tvTotal.text = String.format(mContext.getString(R.string.total_products), item.order_products.size.toString())
        holder.tvAmount.text = item.total_format

        // The listener reads adapterPosition at tap time instead of capturing a position now, so
        // it still points at the right row after items above it are inserted or removed.
        holder.btnPay.setOnClickListener {
            onItemChildClickListener?.onItemChildClick(this, it, holder.adapterPosition)
        }
        holder.btnTrack.setOnClickListener {
            onItemChildClickListener?.onItemChildClick(this, it, holder.adapterPosition)
        }
        holder.btnComplete.setOnClickListener {
            onItemChildClickListener?.onItemChildClick(this, it, holder.adapterPosition)
        }
        holder.btnCancel.setOnClickListener {
            onItemChildClickListener?.onItemChildClick(this, it, holder.adapterPosition)
        }

        // Track visibility depends only on whether the order has tracks, independently of the
        // status branch below, so it is set separately on every bind.
        if (item.isHas_tracks) {
            holder.btnTrack.visibility = View.VISIBLE
        } else {
            holder.btnTrack.visibility = View.GONE
        }

        // Each branch sets pay, cancel and confirm explicitly, because a recycled holder could
        // otherwise keep the buttons shown for the order it last displayed; only unpaid and
        // shipped orders can show any of them.
        when (item.order_status_code) {
            OrderStatus.UNPAID.code -> {  // 未付款
                // Unpaid orders with one of these three payment codes show no pay, cancel or
                // confirm button; an unpaid order whose payment code matches none of them shows
                // pay and cancel.
                if (item.payment_code == PaymentMethod.DELIVERY.code ||
                        item.payment_code == PaymentMethod.FREE.code ||
                        item.payment_code == PaymentMethod.BANK.code) {
                    holder.tvStatus.text = item.order_status_name
                    holder.btnCancel.visibility = View.GONE
                    holder.btnPay.visibility = View.GONE
                    holder.btnComplete.visibility = View.GONE
                } else {
                    holder.btnComplete.visibility = View.GONE
                    holder.btnCancel.visibility = View.VISIBLE
                    holder.btnPay.visibility = View.VISIBLE
                }
            }
            // Shipped orders offer only the confirm button.
            OrderStatus.SHIPPED.code -> {  // 物流中
                holder.btnComplete.visibility = View.VISIBLE
                holder.btnCancel.visibility = View.GONE
                holder.btnPay.visibility = View.GONE
            }
            OrderStatus.COMPLETED.code -> {  // 已完成
                holder.btnComplete.visibility = View.GONE
                holder.btnCancel.visibility = View.GONE
                holder.btnPay.visibility = View.GONE
            }
            OrderStatus.PAID.code -> {  // 已付款
                holder.btnComplete.visibility = View.GONE
                holder.btnCancel.visibility = View.GONE
                holder.btnPay.visibility = View.GONE
            }
            OrderStatus.CANCELLED.code -> {  // 已取消
                holder.btnComplete.visibility = View.GONE
                holder.btnCancel.visibility = View.GONE
                holder.btnPay.visibility = View.GONE
            }
            else -> {  // 其他
                holder.btnComplete.visibility = View.GONE
                holder.btnCancel.visibility = View.GONE
                holder.btnPay.visibility = View.GONE
            }
        }

        // Product sub-rows are rebuilt from scratch on every bind; without clearing first, a
        // recycled holder would append this order's products after those of the previous order.
        holder.llProduct.removeAllViews()
        for (orderProduct in item.order_products) {
            // A new sub-view is inflated for each product on each bind, so the cost of binding
            // grows with the number of products in the order.
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_order_product, null)
            val tvName = view.findViewById<TextView>(R.id.item_product_tv_name)
            val tvAttr = view.findViewById<TextView>(R.id.item_product_tv_attr)
            val tvPrice = view.findViewById<TextView>(R.id.item_product_tv_new_price)
            val imgProduct = view.findViewById<ImageView>(R.id.item_product_img)
            tvName.text = if (AppConfig.debug){
                "[${orderProduct.product_id}]${orderProduct.name}"
            } else {
                orderProduct.name
            }
            // The options line is hidden when option_values is null, empty or only whitespace.
            if (orderProduct.option_values.isNullOrBlank()) {
                tvAttr.visibility = View.GONE
            } else {
                tvAttr.visibility = View.VISIBLE
                tvAttr.text = orderProduct.option_values
            }

            // Price and quantity are joined with a multiplication sign, e.g. price_format "9.90"
            // and quantity 2 give "9.90×2".
            tvPrice.text = "${orderProduct.price_format}×${orderProduct.quantity}"

            // The same placeholder drawable is shown while the image loads and again if loading
            // fails.
            Glide.with(mContext)
                    .load(orderProduct.image)
                    .placeholder(R.drawable.img_place_holder)
                    .error(R.drawable.img_place_holder)
                    .into(imgProduct)
            holder.llProduct.addView(view)
        }
    }

    /**
     * Looks up each view of item_order once when the holder is created; each !! makes a layout
     * that lacks one of these ids fail at that point rather than at bind time.
     */
    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val tvId: TextView = itemView.findViewById<TextView>(R.id.item_order_tv_id)!!
        val tvDate: TextView = itemView.findViewById<TextView>(R.id.item_order_tv_date)!!
        val tvStatus: TextView = itemView.findViewById<TextView>(R.id.item_order_tv_status)!!
        val tvTotal: TextView = itemView.findViewById<TextView>(R.id.item_order_tv_total)!!
        val tvAmount: TextView = itemView.findViewById<TextView>(R.id.item_order_tv_amount)!!
        val btnCancel: TextView = itemView.findViewById<TextView>(R.id.item_order_btn_cancel)!!
        val btnPay: TextView = itemView.findViewById<TextView>(R.id.item_order_btn_pay)!!
        val btnTrack: TextView = itemView.findViewById<TextView>(R.id.item_order_btn_track)!!
        val btnComplete: TextView = itemView.findViewById<TextView>(R.id.item_order_btn_confirm)!!
        val llProduct: LinearLayoutCompat = itemView.findViewById<LinearLayoutCompat>(R.id.item_order_ll_product)!!
    }
}
