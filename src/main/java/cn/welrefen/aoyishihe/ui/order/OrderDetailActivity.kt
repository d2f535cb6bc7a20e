/*
 * Shows one order, whose id comes from the launching intent's "id" extra. The view model fetches
 * the order, and the reply fills the consignee and address views and a RecyclerView. Each of the
 * four LiveData observers (detail, pay, cancel, reorder) dismisses the loading dialog that was
 * shown when its view model call was made, then branches on the error code. A successful pay or
 * cancel sets RESULT_OK and finishes. Otherwise the result stays RESULT_CANCELED, which tells the
 * caller whether the order changed.
 */
package cn.welrefen.aoyishihe.ui.order

import android.app.Activity
import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import cn.welrefen.aoyishihe.AppConfig
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.bean.cloud.OrderDetailBean
import cn.welrefen.aoyishihe.enums.Global
import cn.welrefen.aoyishihe.enums.OrderStatus
import cn.welrefen.aoyishihe.enums.PaymentMethod
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.ui.order.adapter.OrderDetailAdapter
import cn.welrefen.aoyishihe.ui.order.vm.OrderDetailViewModel
import cn.welrefen.aoyishihe.ui.payment.PaymentActivity
import cn.welrefen.aoyishihe.ui.product.ProductDetailActivity
import cn.welrefen.aoyishihe.utils.toastShort
import cn.welrefen.aoyishihe.widget.TitleToolbar
import cn.welrefen.aoyishihe.widget.decoration.OrderDetailDecoration

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.Gson
import com.lxj.xpopup.XPopup

import kotlinx.android.synthetic.main.activity_order_detail.*

class OrderDetailActivity : ArchActivity<OrderDetailViewModel>() {

    // Assigned only by placeData, and only for an unpaid order whose pay and cancel bar is made
    // visible.
    private var detail: OrderDetailBean? = null

    // Backs the adapter as one mixed list, in this order: products, totals, four OrderInfo rows,
    // then histories. placeData refills this same instance, so the adapter never needs a new list.
    private val dataList = arrayListOf<MultiItemEntity>()

    // Assigned in initView only when extras exist. placeData uses it, but placeData runs only from
    // the detail observer, which is registered after this assignment.
    private lateinit var adapter: OrderDetailAdapter

    override fun setContentLayout(): Int = R.layout.activity_order_detail

    override fun initView() {
        immersiveStyle()
        showToolbar()
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setTitle("订单详情")
        // With no extras there is no order id, so the screen keeps only its toolbar and gets no
        // adapter, request or observers.
        if (intent.extras == null) return

        // This is the default result; only a successful pay or cancel replaces it with RESULT_OK.
        setResult(Activity.RESULT_CANCELED)

        adapter = OrderDetailAdapter(dataList)
        order_detail_rv.layoutManager = LinearLayoutManager(this)
        order_detail_rv.addItemDecoration(OrderDetailDecoration())
        order_detail_rv.adapter =adapter

        // These child ids belong to product rows. If any other item type exposed them, the cast
        // would throw ClassCastException.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            val bean = adapter.getItem(position) as OrderDetailBean.OrderProductsBean
            when (view.id) {
                R.id.item_product_img, R.id.item_product_tv_name -> {
                    val bundle = Bundle().apply {
                        putInt("productId", bean.product_id)
                    }
                    launchActivity(ProductDetailActivity::class.java, bundle)
                }
                R.id.item_product_btn_add -> {
                    // The loading dialog shown here is dismissed by the reorderData observer,
                    // whether the call succeeds or fails.
                    viewModel.reorder(bean.order_id, bean.order_product_id)
                    showLoadingDialog()
                }
                R.id.item_product_btn_return -> {
                    val bundle = Bundle()
                    bundle.putInt("orderProductId", bean.order_product_id)
                    bundle.putInt("quantity", bean.quantity)
                    launchActivity(ApplyReturnActivity::class.java, bundle)
                }
            }
        }

        // getInt returns 0 when the "id" key is absent.
        val id = intent.extras!!.getInt("id")
        viewModel.getDetail(id)
        showLoadingDialog()

        // Registering after the request is still fine, because LiveData delivers its latest value
        // once the activity is active.
        initData()
    }

    private fun initData() {
        viewModel.detailData.observe(this, Observer {
            dismissLoadingDialog()
            // The value is force-unwrapped, so a posted null would throw here.
            when (it!!.errorCode) {
                HttpCode.SUCCESS.code -> {
                    placeData(it)
                }
                else -> toastShort(this, it.message)
            }
        })
        viewModel.payOrderData.observe(this, Observer {
            dismissLoadingDialog()
            when (it!!.errorCode) {
                HttpCode.SUCCESS.code -> {
                    val bundle = Bundle().apply {
                        // The whole pay response is passed to PaymentActivity as JSON under the
                        // "paymentInfo" key.
                        putString("paymentInfo", Gson().toJson(it))
                    }
                    launchActivity(PaymentActivity::class.java, bundle)
                    // Finishing right after launching means Back from payment skips this screen,
                    // and the caller receives RESULT_OK.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                else -> toastShort(this, it.message)
            }
        })
        viewModel.cancelOrderData.observe(this, Observer {
            dismissLoadingDialog()
            when (it!!.errorCode) {
                HttpCode.SUCCESS.code -> {
                    toastShort(this, it.message)
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                else -> toastShort(this, it.message)
            }
        })
        viewModel.reorderData.observe(this, Observer {
            dismissLoadingDialog()
            when (it!!.errorCode) {
                HttpCode.SUCCESS.code -> {
                    toastShort(this, it.message)
                }
                else -> toastShort(this, it.message)
            }
        })
    }

    // Only runs on a successful detail response; it sets up the action bar, the address header and
    // the list.
    private fun placeData(bean: OrderDetailBean) {
        // 待付款状态才显示操作按钮
        if (bean.order_status_code == OrderStatus.UNPAID.code) {
            // The bar is shown only when the payment code is none of BANK, FREE or DELIVERY. For
            // orders that are not unpaid, its visibility is not touched here, so the layout
            // default applies.
            if (bean.payment_code != PaymentMethod.BANK.code && bean.payment_code != PaymentMethod.FREE.code && bean.payment_code != PaymentMethod.DELIVERY.code) {
                order_detail_ll_pay.visibility = View.VISIBLE
                order_detail_btn_cancel.setOnClickListener {
                    // This is a confirm dialog: the ok callback cancels the order and shows the
                    // loading dialog, and the other callback does nothing.
                    XPopup.Builder(this)
                            .asConfirm(
                                    getString(R.string.cancel_order),
                                    getString(R.string.make_sure_cancel_order),
                                    getString(R.string.cancel),
                                    getString(R.string.ok),
                                    {
                                        viewModel.cancelOrder(bean.order_id)
                                        showLoadingDialog()
                                    },
                                    {}, false)
                            .show()
                }
                order_detail_btn_pay.setOnClickListener {
                    viewModel.payOrder(bean.order_id)
                    showLoadingDialog()
                }
                detail = bean
            } else {
                order_detail_ll_pay.visibility = View.GONE
            }
        }
        // The domestic format is "firstname(telephone)". Otherwise it is "firstname
        // lastname(+codetelephone)", e.g. "Li Wei(+86138...)". In both branches the address parts
        // are joined with no separators, and a null field shows as the text "null" through the
        // string templates.
        if (AppConfig.international == Global.DOMESTIC) {
            var name = ""
            name += "${bean.shipping_firstname}"
            name += "(${bean.shipping_telephone})"
            order_detail_tv_consignee.text = name
            var address = ""
            address += "${bean.shipping_country}"
            address += "${bean.shipping_zone}"
            address += "${bean.shipping_city}"
            address += "${bean.shipping_county}"
            address += "${bean.shipping_address_1}"
            order_detail_tv_address.text = address
        } else {
            var name = ""
            name += "${bean.shipping_firstname} ${bean.shipping_lastname}"
            name += "(+"
            name += "${bean.shipping_calling_code}"
            name += "${bean.shipping_telephone}"
            name += ")"
            order_detail_tv_consignee.text = name
            var address = ""
            address += "${bean.shipping_country}"
            address += "${bean.shipping_zone}"
            address += "${bean.shipping_city}"
            address += "${bean.shipping_county}"
            address += "${bean.shipping_address_1}"
            order_detail_tv_address.text = address
        }

        // Clearing first keeps a repeated detail response from duplicating rows.
        dataList.clear()
        dataList.addAll(bean.order_products)
        dataList.addAll(bean.totals)
        dataList += OrderDetailBean.OrderInfo(getString(R.string.order_no), bean.number)
        dataList += OrderDetailBean.OrderInfo(getString(R.string.order_date), bean.created_at)
        dataList += OrderDetailBean.OrderInfo(getString(R.string.pay_method), bean.payment_method)
        dataList += OrderDetailBean.OrderInfo(getString(R.string.shipping_method), bean.shipping_method)
        dataList.addAll(bean.histories)
        // The status is given to the adapter before the refresh, so rows bound by the refresh can
        // use it.
        adapter.setOrderStatus(bean.order_status_code)
        adapter.notifyDataSetChanged()
    }
}
