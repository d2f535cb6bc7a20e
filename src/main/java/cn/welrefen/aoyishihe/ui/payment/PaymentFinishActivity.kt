/*
 * Shows a payment outcome chosen by the integer extra "code": 1 shows the success image and texts,
 * and 2 shows the failure ones. On open it posts a cart update, and its single button only closes
 * the screen.
 */
package cn.welrefen.aoyishihe.ui.payment

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.rx.RxBus
import cn.welrefen.aoyishihe.rx.RxEvents
import cn.welrefen.aoyishihe.ui.payment.vm.PaymentViewModel

import kotlinx.android.synthetic.main.activity_payment_finish.*

class PaymentFinishActivity : ArchActivity<PaymentViewModel>() {
    override fun setContentLayout(): Int {
        return R.layout.activity_payment_finish
    }

    override fun initView() {
        immersiveStyle()
        // With no extras, no cart update is posted and the button gets no listener.
        if (intent.extras == null) return

        RxBus.post(RxEvents.UpdateCart())

        // getInt gives 0 when "code" is absent, so neither branch runs and the layout defaults
        // stay.
        when (intent.extras!!.getInt("code")) {
            1 -> {
                payment_finish_tv_status.setText(R.string.pay_success)
                payment_finish_img.setImageResource(R.drawable.ic_pay_success)
                payment_finish_btn.setText(R.string.close)
                payment_finish_tv_msg.setText(R.string.pay_over_msg)
            }

            2 -> {
                payment_finish_img.setImageResource(R.drawable.ic_pay_failed)
                payment_finish_tv_status.setText(R.string.pay_failed)
                // The button says try again but only finishes; PaymentActivity, left open by
                // handleFailed, is what comes back.
                payment_finish_btn.setText(R.string.try_again)
            }
        }

        payment_finish_btn.setOnClickListener { finish() }
    }
}
