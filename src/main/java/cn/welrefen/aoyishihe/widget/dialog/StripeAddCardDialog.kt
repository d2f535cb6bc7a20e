/*
 * Shows a centered dialog that collects a card number, expiry and CVC, builds a Stripe Card from
 * them, and hands it with the save checkbox state to the accept listener.
 */
package cn.welrefen.aoyishihe.widget.dialog

import android.content.Context
import android.widget.Button
import android.widget.CheckBox
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.utils.toastShort
import cn.welrefen.aoyishihe.widget.dialog.base.AbstractCenterDialog
import com.stripe.android.model.Card
import com.stripe.android.view.CardNumberEditText
import com.stripe.android.view.ExpiryDateEditText
import com.stripe.android.view.StripeEditText

class StripeAddCardDialog(context: Context) : AbstractCenterDialog(context) {

    override fun setContentLayout(): Int {
        return R.layout.dialog_strip_add_card
    }

    private var listener: ((Card, Boolean) -> Unit)? = null

    fun setOnAcceptListener(listener: ((Card, Boolean) -> Unit)) {
        this.listener = listener
    }

    override fun onCreate() {
        super.onCreate()

        findViewById<Button>(R.id.d_add_credit_btn_ok).setOnClickListener {
            addCreditCard()
        }

        findViewById<Button>(R.id.d_add_credit_btn_cancel).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Checks run date first, then number, then CVC, and the first failure shows a toast and leaves
     * the dialog open; e.g. with no date and a blank number, only the date toast appears.
     */
    private fun addCreditCard() {
        val cardNumber = findViewById<CardNumberEditText>(R.id.d_add_credit_et_number).text.toString()
        val cvcCode = findViewById<StripeEditText>(R.id.d_add_credit_et_cvc).text.toString()
        val isChecked = findViewById<CheckBox>(R.id.d_add_credit_ck_save).isChecked
        // validDateFields is null until the expiry field holds a valid date; otherwise index 0 is
        // the month and index 1 the year.
        if (findViewById<ExpiryDateEditText>(R.id.d_add_credit_et_date).validDateFields != null) {
            val month = findViewById<ExpiryDateEditText>(R.id.d_add_credit_et_date).validDateFields!![0]
            val year = findViewById<ExpiryDateEditText>(R.id.d_add_credit_et_date).validDateFields!![1]

            if (cardNumber.isBlank()) {
                context.toastShort("卡号空")
                return
            }

            if (cvcCode.isBlank()) {
                context.toastShort("校验空")
                return
            }

            val card = Card(cardNumber, month, year, cvcCode)
            // The dialog closes even when no listener is set.
            listener?.invoke(card, isChecked)
            dismiss()
        } else
            context.toastShort("日期空")
    }

}
