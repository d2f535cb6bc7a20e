/*
 * Collects card details in a dialog opened from the toolbar menu and serialises them to JSON. It
 * then asks StripeViewModel to pay the order named by the orderId extra. The reply decides the
 * activity result: a success code sets RESULT_OK and finishes, while any other code shows the
 * message and sets 500 but leaves the screen open. The mode sent is test in debug builds and live
 * otherwise.
 */
package cn.welrefen.aoyishihe.ui.payment

import android.arch.lifecycle.Observer
import cn.welrefen.aoyishihe.AppConfig
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.bean.cloud.StripeCardBean
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.ui.payment.vm.StripeViewModel
import cn.welrefen.aoyishihe.utils.toastShort
import cn.welrefen.aoyishihe.widget.TitleToolbar
import cn.welrefen.aoyishihe.widget.dialog.StripeAddCardDialog
import com.google.gson.Gson

class StripeActivity : ArchActivity<StripeViewModel>() {

    private lateinit var stripeCardDialog: StripeAddCardDialog

    override fun setContentLayout(): Int {
        return R.layout.activity_stripe
    }

    override fun initView() {
        immersiveStyle()
        showToolbar()
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setMenuText(R.string.add)
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setMenuOnClickListener {
            stripeCardDialog.showDialog()
        }

        // Cancelled remains the result if the user leaves before any payment reply arrives.
        setResult(RESULT_CANCELED)
        if (intent.extras == null) return
        // Bundle.getInt returns 0 when the key is absent.
        val orderId = intent.extras!!.getInt("orderId")
        val mode = if (AppConfig.debug) "test" else "live"

        stripeCardDialog = StripeAddCardDialog(this)
        stripeCardDialog.setOnAcceptListener { card, saveCard ->
            val stripeBean = StripeCardBean(
                card.number,
                "${card.expMonth}",
                card.expYear!!.toInt().toString(),
                card.cvc,
                saveCard
            )
            val json = Gson().toJson(stripeBean)
            // The source is sent as null because the card JSON carries the details; the expiry
            // month and year go into the bean as strings.
            viewModel.stripPay(orderId, null, json, mode)
        }
        viewModel.stripPayData.observe(this, Observer {
            it!!
            if (it.errorCode == HttpCode.SUCCESS.code) {
                setResult(RESULT_OK)
                finish()
            } else {
                toastShort(this, it.message)
                // The screen stays open so the user can try again through the dialog.
                setResult(500)
            }
        })
    }
}
