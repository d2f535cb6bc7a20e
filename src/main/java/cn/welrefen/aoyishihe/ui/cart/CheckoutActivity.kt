/*
 * Shows an order confirmation screen: it asks the view model for a checkout summary, renders it,
 * and lets the user open sub-screens for address, payment, shipping, coupon, gift card, reward
 * points and comment. All of these sub-screens use request code 100, and onActivityResult parses
 * the returned JSON under "update" back into a CheckoutBean and re-renders the whole screen
 * through handleData. checkoutBean and addressId are the shared state. Most click handlers do
 * nothing until the first summary has arrived, and commitOrder refuses to submit until both values
 * are set. A successful commit opens the payment screen and closes this one.
 */
package cn.welrefen.aoyishihe.ui.cart

import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import cn.welrefen.aoyishihe.AppConfig
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.bean.cloud.AddressBean
import cn.welrefen.aoyishihe.bean.cloud.CheckoutBean
import cn.welrefen.aoyishihe.bean.cloud.PaymentInfo
import cn.welrefen.aoyishihe.enums.Global
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.ui.address.SelectAddressActivity
import cn.welrefen.aoyishihe.ui.cart.adapter.CheckoutMultiProductAdapter
import cn.welrefen.aoyishihe.ui.cart.adapter.CheckoutPriceAdapter
import cn.welrefen.aoyishihe.ui.cart.adapter.CheckoutProductAdapter
import cn.welrefen.aoyishihe.ui.cart.vm.CheckoutViewModel
import cn.welrefen.aoyishihe.ui.payment.PaymentActivity
import cn.welrefen.aoyishihe.ui.payment.SelectPaymentActivity
import cn.welrefen.aoyishihe.utils.FormatUtil
import cn.welrefen.aoyishihe.utils.LogUtil
import cn.welrefen.aoyishihe.utils.toastShort
import cn.welrefen.aoyishihe.widget.TitleToolbar

import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_checkout.*

/**
 * Note： 确认订单
 */
class CheckoutActivity : ArchActivity<CheckoutViewModel>() {

    // Null until the first successful checkout response; replaced by every later one, including
    // each bean returned from a sub-screen.
    private var checkoutBean: CheckoutBean? = null
    // Assigned only in handleAddress, and only for a nonzero address_id; commitOrder blocks
    // submission while it is null.
    private var addressId: Int? = null
    private lateinit var productAdapter: CheckoutProductAdapter
    // Only one of the two product adapters is assigned, depending on which branch handleData
    // takes.
    private lateinit var productMultiAdapter: CheckoutMultiProductAdapter
    private lateinit var priceAdapter: CheckoutPriceAdapter

    override fun setContentLayout(): Int = R.layout.activity_checkout

    // Wires every row's click handler, registers the observers, then starts the checkout request
    // behind a loading dialog.
    override fun initView() {
        immersiveStyle()
        showToolbar()

        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setTitle(R.string.commit_order)

        // 收货地址
        checkout_ll_address.setOnClickListener {
            if (checkoutBean != null) {
                val bundle = Bundle()
                // Passes the checkout's current address id so the selection screen can start from
                // it.
                bundle.putInt("addressId", checkoutBean!!.address_id)
                launchActivityForResult(SelectAddressActivity::class.java, bundle, 100)
            }
        }

        // 选择支付方式
        checkout_ll_payment.setOnClickListener {
            if (checkoutBean != null) {
                if (checkoutBean!!.payment_methods.isNotEmpty()) {
                    val bundle = Bundle()
                    bundle.putString("paymentCode", checkoutBean!!.payment)
                    // The method list travels as a JSON string, with the current payment code sent
                    // alongside it.
                    bundle.putString("payment", Gson().toJson(checkoutBean!!.payment_methods))
                    launchActivityForResult(SelectPaymentActivity::class.java, bundle, 100)
                }
            }
        }

        // 选择快递方式
        checkout_ll_shipping.setOnClickListener {
            if (checkoutBean != null) {
                if (checkoutBean!!.shipping_methods.isNotEmpty()) {
                    val bundle = Bundle()
                    // Only the first shipping group's methods are sent from this row; per-seller
                    // choices go through the seller header click set up in handleData.
                    bundle.putString("shipping", Gson().toJson(checkoutBean!!.shipping_methods[0].methods))
                    launchActivityForResult(SelectShippingActivity::class.java, bundle, 100)
                }
            }
        }

        // 选择优惠券
        checkout_ll_coupon.setOnClickListener {
            if (checkoutBean != null) {
                val bundle = Bundle()
                bundle.putString("coupon", Gson().toJson(checkoutBean!!.valid_coupons))
                bundle.putString("selected", checkoutBean!!.coupon)
                launchActivityForResult(SelectCouponActivity::class.java, bundle, 100)
            }
        }

        // 礼品卡
        checkout_ll_gift_card.setOnClickListener {
            // Unlike the other rows, this one opens even before checkout data exists and sends no
            // extras.
            launchActivityForResult(GiftCardActivity::class.java, 100)
        }

        // 积分抵扣
        checkout_ll_reward.setOnClickListener {
            // valid_rewards may be null, in which case the tap is ignored.
            if (checkoutBean != null && checkoutBean!!.valid_rewards != null) {
                val bundle = Bundle()
                bundle.putInt("max", checkoutBean!!.valid_rewards.max_points)
                bundle.putInt("valid", checkoutBean!!.valid_rewards.valid_points)
                launchActivityForResult(RewardActivity::class.java, bundle, 100)
            }
        }

        // 备注
        checkout_ll_comment.setOnClickListener {
            if (checkoutBean != null) {
                val bundle = Bundle()
                bundle.putString("comment", checkoutBean!!.comment)
                launchActivityForResult(CommentActivity::class.java, bundle, 100)
            }
        }

        // 提交订单
        checkout_tv_commit.setOnClickListener { commitOrder() }

        // The observers are registered before the checkout request is issued.
        initData()
        viewModel.checkout()
        showLoadingDialog()
    }

    private fun initData() {

        viewModel.checkoutData.observe(this, Observer<CheckoutBean> {
            dismissLoadingDialog()
            // On a non-success errorCode, the server message is toasted and the screen keeps
            // whatever it showed before.
            if (it!!.errorCode == HttpCode.SUCCESS.code) {
                handleData(it)
            } else {
                toastShort(this, it.message)
            }
        })

        viewModel.addressData.observe(this, Observer<AddressBean> {
            dismissLoadingDialog()
            if (it!!.errorCode == HttpCode.SUCCESS.code) {
                // Uses the first address flagged as default. If there is none, the add-address
                // prompt is shown and addressId keeps its previous value.
                val defaultAddressList = it.addresses.filter { bean -> bean.isIs_default }
                if (defaultAddressList.isNotEmpty()) {
                    handleAddress(defaultAddressList[0])
                } else {
                    checkout_tv_address.visibility = View.GONE
                    checkout_tv_receiver.setText(R.string.click_add_address)
                    checkout_img_address.setImageResource(R.drawable.ic_add)
                }
            } else {
                toastShort(this, it.message)
            }
        })

        viewModel.commitOrderData.observe(this, Observer<PaymentInfo> {
            dismissLoadingDialog()
            // The PaymentInfo is passed on as JSON under "paymentInfo". This screen then finishes,
            // so going back does not return to an already submitted checkout.
            if (it!!.errorCode == HttpCode.SUCCESS.code) {
                val bundle = Bundle()
                bundle.putString("paymentInfo", Gson().toJson(it))
                launchActivity(PaymentActivity::class.java, bundle)
                finish()
            } else {
                toastShort(this, it.message)
            }
        })

    }

    // Rebuilds every part of the screen from one bean and creates new adapters on each call. It is
    // called for the initial response and for every bean returned from a sub-screen.
    private fun handleData(bean: CheckoutBean) {

        checkoutBean = bean

        // 价格
        val price = getString(R.string.pay_price) + bean.total_format
        checkout_tv_amount.text = price

        // 商品列表
        if (bean.products != null) {
            // 单个商家
            productAdapter = CheckoutProductAdapter(bean.products)
            checkout_product_rv.layoutManager = LinearLayoutManager(this)
            checkout_product_rv.adapter = productAdapter
        } else if (bean.product_groups != null && bean.product_groups.isNotEmpty()) {
            // 多个商家
            val productList = mutableListOf<CheckoutBean.ProductGroupsBean.SellerBean>()
            for (productGroupsBean in bean.product_groups) {
                // The shipping row is made visible only in this branch; setting it once per group
                // has the same effect as setting it once.
                checkout_ll_shipping.visibility = View.VISIBLE
                productList.addAll(productGroupsBean.products)
            }
            productMultiAdapter = CheckoutMultiProductAdapter(productList, bean.shipping_methods)
            checkout_product_rv.layoutManager = LinearLayoutManager(this)
            checkout_product_rv.adapter = productMultiAdapter
            // Tapping a seller header looks for shipping groups whose seller_id matches that
            // seller. For example, a header for seller_id 7 opens the selection with the methods
            // of the group whose seller_id is 7, provided that list is non-empty.
            productMultiAdapter.setOnItemChildClickListener { adapter, view, position ->
                val seller = adapter.getItem(position) as CheckoutBean.ProductGroupsBean.SellerBean
                if (view.id == R.id.item_cart_storeinfo) {
                    LogUtil.i("asjdhaksjd:", seller.seller_id.toString())
                    for (shippingMethodsBean in bean.shipping_methods) {
                        if (seller.seller_id == shippingMethodsBean.seller_id) {
                            if (shippingMethodsBean.methods.isNotEmpty()) {
                                val bundle = Bundle()
                                bundle.putString("shipping", Gson().toJson(shippingMethodsBean.methods))
                                launchActivityForResult(SelectShippingActivity::class.java, bundle, 100)
                            }
                        }
                    }
                }
            }
        }

        // 价格明细
        priceAdapter = CheckoutPriceAdapter(bean.order_totals)
        checkout_price_rv.layoutManager = LinearLayoutManager(this)
        checkout_price_rv.adapter = priceAdapter

        // When the checkout has no address, the user's default address is requested separately.
        // That result sets addressId through handleAddress, which commitOrder checks.
        if (bean.address != null) {
            handleAddress(bean.address)
        } else {
            // 请求收货地址中的默认地址
            viewModel.getDefaultAddress()
            showLoadingDialog()
        }

        // Payment and shipping names are shown exactly as the server sends them.
        checkout_tv_payment_method.text = bean.payment_method_name
        checkout_tv_shipping_method.text = bean.shipping_method_name

        // coupon and voucher are strings; a non-blank value counts as applied.
        if (!bean.coupon.isBlank()) {
            checkout_tv_coupon.setText(R.string.is_used)
        } else {
            checkout_tv_coupon.setText(R.string.not_used)
        }

        if (!bean.voucher.isBlank()) {
            checkout_tv_gift_card.setText(R.string.is_used)
        } else {
            checkout_tv_gift_card.setText(R.string.not_used)
        }

        // The reward value is converted to a string and formatted into the localized label.
        checkout_tv_reward.text = String.format(getString(R.string.label_used_reward), bean.reward.toString())

        // The comment is shown as-is, and the same value is handed to the comment screen when that
        // row is tapped.
        checkout_tv_comment.text = bean.comment

    }

    // An address_id of 0 counts as no address. The prompt branch, like the exception fallback,
    // does not touch addressId. Any exception while formatting falls back to the same add-address
    // prompt.
    private fun handleAddress(bean: AddressBean.AddressesBean) {
        try {
            if (bean.address_id == 0) {
                checkout_tv_receiver.setText(R.string.click_add_address)
                checkout_img_address.setImageResource(R.drawable.ic_add)
                checkout_tv_address.visibility = View.GONE
            } else {
                checkout_tv_address.visibility = View.VISIBLE
                addressId = bean.address_id
                if (AppConfig.international == Global.DOMESTIC) {
                    // The domestic format is the first name plus the masked phone in parentheses.
                    // Otherwise, the full name is followed by "(+", the calling_code and the
                    // masked phone. For example, calling_code 44 produces "(+44" followed by the
                    // masked number. A null telephone drops the parenthesized part.
                    checkout_tv_receiver.text = bean.firstname + (if (bean.telephone != null) "(${FormatUtil.hidePhoneNumber(bean.telephone)})" else "")
                } else {
                    checkout_tv_receiver.text = bean.firstname + " " + bean.lastname + (if (bean.telephone != null) "(+${bean.calling_code}${FormatUtil.hidePhoneNumber(bean.telephone)})" else "")
                }
                checkout_tv_address.text = FormatUtil.displayAddress(bean)
                checkout_img_address.setImageResource(R.drawable.ic_location)
            }
        } catch (e: Exception) {
            checkout_tv_receiver.setText(R.string.click_add_address)
            checkout_img_address.setImageResource(R.drawable.ic_add)
            checkout_tv_address.visibility = View.GONE
        }
    }

    /**
     * Note: 提交订单，需要判断是否存在快递方式
     */
    private fun commitOrder() {

        // The checks run in this order: data, address, payment methods, shipping methods. The
        // first one that fails toasts and returns. The last two only test that the server lists
        // are non-empty.
        if (checkoutBean == null) {
            toastShort(this, "数据为空")
            return
        }
        if (addressId == null) {
            toastShort(this, "未填写地址")
            return
        }
        if (checkoutBean!!.payment_methods.isEmpty()) {
            toastShort(this, "选择支付方式")
            return
        }
        if (checkoutBean!!.shipping_methods.isEmpty()) {
            toastShort(this, "选择快递方式")
            return
        }
        // The loading dialog stays up until the commitOrderData observer dismisses it.
        viewModel.commitOrder()
        showLoadingDialog()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled results, or results without extras, leave the screen unchanged.
        if (RESULT_OK == resultCode) {
            if (data != null && data.extras != null) {
                when (requestCode) {

                    100 -> {
                        // Every sub-screen shares code 100, so each must return the full updated
                        // checkout JSON under "update"; that JSON replaces checkoutBean through
                        // handleData.
                        val update = data.extras!!.getString("update")
                        val updateBean = Gson().fromJson(update, CheckoutBean::class.java)
                        handleData(updateBean)
                    }

                    else -> {
                    }
                }
            }
        }

    }

    // Adds nothing beyond the superclass cleanup.
    override fun onDestroy() {
        super.onDestroy()
    }

}
