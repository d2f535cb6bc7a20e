/*
 * Takes a gift card code and submits it as a "voucher_code" checkout update, showing a loading
 * dialog until checkoutData emits. A success code returns RESULT_OK with the response as JSON
 * under "update" and finishes. Any other code shows a fixed unusable-card toast rather than the
 * server message.
 */
package cn.welrefen.aoyishihe.ui.cart

import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.ui.cart.vm.GiftCardViewModel
import cn.welrefen.aoyishihe.utils.toastShort
import cn.welrefen.aoyishihe.widget.TitleToolbar

import com.google.gson.Gson

class GiftCardActivity : ArchActivity<GiftCardViewModel>() {
    override fun initView() {
        immersiveStyle()
        showToolbar()
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setTitle(R.string.gift_card)

        findViewById<Button>(R.id.gift_card_btn_ok).setOnClickListener {
            val code = findViewById<EditText>(R.id.gift_card_et_code).text.toString()
            // A blank code is not sent; the field shows an error and takes focus instead.
            if (code.isNotBlank()) {
                viewModel.updateCheckout("voucher_code", code)
                showLoadingDialog()
            } else {
                findViewById<EditText>(R.id.gift_card_et_code).error = getString(R.string.input_gift_card)
                findViewById<EditText>(R.id.gift_card_et_code).requestFocus()
            }
        }

        viewModel.checkoutData.observe(this@GiftCardActivity, Observer {
            dismissLoadingDialog()
            val bean = it!!
            if (bean.errorCode == HttpCode.SUCCESS.code) {
                // The caller reads the updated checkout from the "update" extra as a Gson JSON
                // string.
                setResult(RESULT_OK, Intent().apply {
                    val bundle = Bundle()
                    bundle.putString("update", Gson().toJson(bean))
                    this.putExtras(bundle)
                })
                finish()
            } else {
                toastShort(R.string.gift_cart_unuseable)
            }
        })
    }


    override fun setContentLayout(): Int = R.layout.activity_gift_card
}
