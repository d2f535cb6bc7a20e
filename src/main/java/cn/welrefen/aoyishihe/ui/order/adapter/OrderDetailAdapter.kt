/*
 * Binds the mixed rows of an order detail list. Each row's view type picks both the layout and the
 * bean class the item is cast to: 1 is a product, 2 a total, 3 an order info pair and 4 a history
 * entry. Types 2 and 3 share one layout but read different fields. On product rows, clicks on the
 * image, the name, the return button and the add button are all passed to the adapter's item child
 * click listener with the row's current position, so the host tells them apart by view id.
 * orderStatus, set through setOrderStatus, decides whether the return button is shown. It is read
 * only when a row is bound, so it should be set before the list is drawn, or the list should be
 * redrawn afterwards.
 */
package cn.welrefen.aoyishihe.ui.order.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.cloud.OrderDetailBean
import cn.welrefen.aoyishihe.enums.OrderStatus
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 订单详情adapter
 */

class OrderDetailAdapter(data: List<MultiItemEntity>)
    : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {


    /**
     * Read during every product row bind. Changing it does not affect rows already on screen.
     */
    private var orderStatus = ""

    /**
     * These numbers must match the item type each bean reports, because convert casts the item by
     * that same number. A mismatch would make the cast fail.
     */
    init {
        addItemType(1, R.layout.item_order_product)
        addItemType(2, R.layout.item_order_info)
        addItemType(3, R.layout.item_order_info)
        addItemType(4, R.layout.item_order_history)
    }

    override fun convert(holder: BaseViewHolder?, item: MultiItemEntity?) {
        when (holder!!.itemViewType) {
            1 -> {
                val bean = item as OrderDetailBean.OrderProductsBean
                val img: ImageView = holder.getView(R.id.item_product_img)
                val tvName: TextView = holder.getView(R.id.item_product_tv_name)
                val tvAttr: TextView = holder.getView(R.id.item_product_tv_attr)
                val tvPrice: TextView = holder.getView(R.id.item_product_tv_new_price)
                val btnReturn: TextView = holder.getView(R.id.item_product_btn_return)
                val btnAddProduct: TextView = holder.getView(R.id.item_product_btn_add)

                Glide.with(mContext)
                    .load(bean.image)
                    .placeholder(R.drawable.img_place_holder)
                    .error(R.drawable.img_place_holder)
                    .into(img)


                // holder.adapterPosition is read when the click happens, not when the row is
                // bound, so the position stays right after rows move.
                img.setOnClickListener {
                    this@OrderDetailAdapter.onItemChildClickListener?.onItemChildClick(
                        this@OrderDetailAdapter,
                        it,
                        holder.adapterPosition
                    )

                }

                tvName.text = bean.name
                tvName.setOnClickListener {
                    this@OrderDetailAdapter.onItemChildClickListener?.onItemChildClick(
                        this@OrderDetailAdapter,
                        it,
                        holder.adapterPosition
                    )
                }

                tvAttr.text = bean.option_values

                // The price text and the quantity are joined with a multiplication sign. For
                // example, a price of "¥10.00" and a quantity of 2 give "¥10.00×2".
                tvPrice.text = bean.price_format + "×" + bean.quantity

                // Views are recycled, so both branches set the visibility. Otherwise a hidden
                // button from an unpaid row could carry over to a row that needs it, or the
                // reverse.
                if (orderStatus == OrderStatus.UNPAID.code)
                    btnReturn.visibility = View.GONE
                else {
                    btnReturn.visibility = View.VISIBLE
                    btnReturn.setOnClickListener {
                        this@OrderDetailAdapter.onItemChildClickListener?.onItemChildClick(
                            this@OrderDetailAdapter,
                            it,
                            holder.adapterPosition
                        )
                    }
                }

                // The add button is made visible on every bind, whatever the order status.
                btnAddProduct.visibility = View.VISIBLE
                btnAddProduct.setOnClickListener {
                    this@OrderDetailAdapter.onItemChildClickListener?.onItemChildClick(
                        this@OrderDetailAdapter,
                        it,
                        holder.adapterPosition
                    )
                }
            }
            // Totals and order info rows use the same layout, but totals show value_format, while
            // info rows show the name and value of OrderInfo.
            2 -> {
                val bean = item as OrderDetailBean.TotalsBean
                val tvTitle: TextView = holder.getView(R.id.item_order_title)
                val tvValue: TextView = holder.getView(R.id.item_order_value)

                tvTitle.text = bean.title
                tvValue.text = bean.value_format
            }
            3 -> {
                val info = item as OrderDetailBean.OrderInfo
                val tvTitle: TextView = holder.getView(R.id.item_order_title)
                val tvValue: TextView = holder.getView(R.id.item_order_value)

                tvTitle.text = info.name
                tvValue.text = info.value
            }
            // History rows show the date, the status name and the comment of each history entry as
            // plain text.
            4 -> {
                val bean = item as OrderDetailBean.HistoriesBean
                val tvDate: TextView = holder.getView(R.id.item_order_history_tv_date)
                val tvStatus: TextView = holder.getView(R.id.item_order_history_tv_status)
                val tvDesc: TextView = holder.getView(R.id.item_order_history_tv_comment)

                tvDate.text = bean.date_added
                tvStatus.text = bean.status_name
                tvDesc.text = bean.comment

            }
        }
    }

    /**
     * Only stores the value and does not refresh anything. Rows bound before this call keep their
     * old return button state.
     */
    fun setOrderStatus(orderStatus: String) {

        this.orderStatus = orderStatus
    }
}
