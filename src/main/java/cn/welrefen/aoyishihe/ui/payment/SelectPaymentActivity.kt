/*
 * Lets the user choose a payment method for checkout. The "payment" extra holds the method list as
 * a JSON array, and "paymentCode" marks the current choice. Tapping a row's check view asks the
 * view model to update the checkout with that method's code and shows a loading dialog. The
 * observer on checkoutData handles the reply. On success it hands the whole updated CheckoutBean
 * back to the caller as JSON under "update" with RESULT_OK and closes. Otherwise it shows the
 * server message and keeps the list open.
 */
package cn.welrefen.aoyishihe.ui.payment

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.bean.cloud.CheckoutBean
import cn.welrefen.aoyishihe.compat.DimensionCompat
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.ui.payment.vm.SelectPaymentViewModel
import cn.welrefen.aoyishihe.utils.toastShort
import cn.welrefen.aoyishihe.widget.TitleToolbar
import cn.welrefen.aoyishihe.widget.decoration.Decoration

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlinx.android.synthetic.main.common_activity_recycler.*

class SelectPaymentActivity : ArchActivity<SelectPaymentViewModel>() {

    // Filled once from the extras and shared with the adapter, which shows its items.
    private val paymentList: ArrayList<CheckoutBean.PaymentMethodsBean> = ArrayList()

    private lateinit var adapter: SelectPaymentAdapter

    override fun setContentLayout(): Int {
        return R.layout.common_activity_recycler
    }

    override fun initView() {
        immersiveStyle()
        showToolbar()
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setTitle(R.string.pay_method)

        // With no extras, no adapter is created and no observer is registered, so the screen stays
        // empty.
        if (intent.extras == null) return
        val paymentCode = intent.extras!!.getString("paymentCode")
        val payment = intent.extras!!.getString("payment")
        // The TypeToken keeps the element type, so Gson builds PaymentMethodsBean objects rather
        // than plain maps.
        val type = object : TypeToken<List<CheckoutBean.PaymentMethodsBean>>() {}.type
        val pl: List<CheckoutBean.PaymentMethodsBean> = Gson().fromJson(payment, type)
        paymentList.addAll(pl)

        adapter = SelectPaymentAdapter(paymentList)
        // Only marks which method starts as selected; later taps do not move the mark here.
        adapter.setDefaultPayment(paymentCode!!)
        common_rv.layoutManager = LinearLayoutManager(this)
        common_rv.adapter = adapter
        // Rows are separated by a 0.5dp divider in the light line color.
        common_rv.addItemDecoration(Decoration(ContextCompat.getColor(this, R.color.line_color_light), DimensionCompat.dp2px(this, 0.5f)))

        // Only taps on the check view act; any other child view id falls through the when.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as CheckoutBean.PaymentMethodsBean
            when (view.id) {
                R.id.item_select_payment_check -> {
                    // Sends the key "payment" with the tapped method's code; the result arrives
                    // through checkoutData, not as a return value.
                    viewModel.updateCheckout("payment", item.code)
                    showLoadingDialog()
                }
            }
        }

        viewModel.checkoutData.observe(this, Observer<CheckoutBean> {
            // Dismissed before the outcome check, so the dialog closes on both success and error.
            dismissLoadingDialog()
            if (it == null) throw NullPointerException()
            if (it.errorCode == HttpCode.SUCCESS.code) {
                val intent = Intent()
                val bundle = Bundle()
                // The whole updated checkout is returned, so the caller can refresh from it.
                bundle.putString("update", Gson().toJson(it))
                intent.putExtras(bundle)
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                toastShort(this, it.message)
            }
        })
    }
}
