/*
 * Collects a return request for one ordered product. The launching intent supplies orderProductId
 * and the purchased quantity. The phone field is prefilled from the logged-in account, and the
 * minus and plus buttons step the return quantity between 1 and that quantity. The reason is
 * picked in ReturnReasonActivity, and its JSON result comes back through onActivityResult.
 * saveReturn checks the phone and the reason, then calls createReturn and shows a loading dialog.
 * The returnData observer closes the dialog and either finishes on success or toasts the server
 * message.
 */
package cn.welrefen.aoyishihe.ui.order

import android.arch.lifecycle.Observer
import android.content.Intent
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.LinearLayoutCompat
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.bean.cloud.ReturnReasonBean
import cn.welrefen.aoyishihe.bean.cloud.SaveReturnBean
import cn.welrefen.aoyishihe.database.DBHelper
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.ui.order.vm.ApplyReturnViewModel
import cn.welrefen.aoyishihe.utils.toastShort
import cn.welrefen.aoyishihe.widget.TitleToolbar
import com.google.gson.Gson

class ApplyReturnActivity : ArchActivity<ApplyReturnViewModel>() {
    private var orderProductId: Int = 0
    /**
     * Stays null until a reason comes back from the picker, and saveReturn refuses to submit while
     * it is null.
     */
    private  var reasonId: Int? = null
    /**
     * Upper bound for the plus button and the quantity first shown.
     */
    private  var maxQuantity: Int = 0

    override fun setContentLayout(): Int {
        return R.layout.activity_apply_return
    }

    override fun initView() {
        immersiveStyle()
        showToolbar()

        findViewById<TitleToolbar>(R.id.abstract_tool_bar)
            .setTitle(R.string.apply_return)

        // Without extras the method returns here, before the phone, the buttons and the result
        // observer are set up.
        if (intent.extras == null) {
            return
        }

        // Bundle.getInt yields 0 for a missing key. With maxQuantity 0 the display shows 0, and
        // neither button changes it, because 0 < 0 and 0 > 1 are both false.
        orderProductId = intent.extras!!.getInt("orderProductId")
        maxQuantity = intent.extras!!.getInt("quantity")

        val loginUser = DBHelper.room.accountDao().loginUser

        findViewById<AppCompatEditText>(R.id.apply_return_et_phone)
            .setText(loginUser.phone)

        findViewById<TextView>(R.id.apply_return_tv_minus)
            .setOnClickListener {
                editQuantity(false)
            }

        findViewById<TextView>(R.id.apply_return_tv_plus)
            .setOnClickListener {
                editQuantity(true)
            }

        findViewById<TextView>(R.id.apply_return_tv_quantity)
            .text = maxQuantity.toString()

        findViewById<LinearLayoutCompat>(R.id.apply_return_ll_reason)
            .setOnClickListener {
                // Request code 100 is the one onActivityResult checks for.
                launchActivityForResult(ReturnReasonActivity::class.java, 100)
            }

        findViewById<Button>(R.id.apply_return_btn_save)
            .setOnClickListener {
                saveReturn()
            }

        viewModel.returnData.observe(this, Observer<SaveReturnBean> {
            dismissLoadingDialog()

            if (it!!.errorCode == HttpCode.SUCCESS.code) {

                toastShort(R.string.commit_success)
                finish()
            } else {
                toastShort(it.message)
            }
        })
    }

    /**
     * The current quantity lives only in the TextView and is parsed back on each tap. With a
     * maximum of 3 and 3 shown, plus keeps 3, and minus gives 2, then 1, then stays at 1.
     */
    private fun editQuantity(isAdd: Boolean) {
        var quantity = findViewById<TextView>(R.id.apply_return_tv_quantity)
            .text.toString().toInt()

        if (isAdd) {
            if (quantity < maxQuantity) {
                quantity++
            }
        } else {
            if (quantity > 1) {
                quantity--
            }
        }

        findViewById<TextView>(R.id.apply_return_tv_quantity)
            .text = quantity.toString()
    }

    private fun saveReturn() {

        val phone = findViewById<AppCompatEditText>(R.id.apply_return_et_phone).text.toString()
        // The switch is sent as 1 when checked and 0 otherwise.
        val openBag = if (findViewById<Switch>(R.id.apply_return_switch).isChecked) 1 else 0
        val quantity = findViewById<TextView>(R.id.apply_return_tv_quantity).text.toString().toInt()
        val comment = findViewById<AppCompatEditText>(R.id.apply_return_et_desc).text.toString()

        //验证电话号码
        if (phone.isBlank()) {
            findViewById<AppCompatEditText>(R.id.apply_return_et_phone)
                .error = getString(R.string.phone_required)

            findViewById<AppCompatEditText>(R.id.apply_return_et_phone)
                .requestFocus()
            return
        }

        // Checks run in order, so only the first failure is reported: a blank phone hides a
        // missing reason.
        if (reasonId == null) {
            toastShort(R.string.please_select_return_reason)
            return
        }

        viewModel.createReturn(orderProductId,phone,openBag,quantity,reasonId!!,comment)
        showLoadingDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            if (data != null && data.extras != null) {
                // The result extra is a JSON-encoded ReasonsBean. Its name is shown on screen and
                // its ID is stored for saveReturn. resultCode is not checked, so any returned data
                // with extras is used.
                val result = data.extras!!.getString("result")
                val reasonBean =
                    Gson().fromJson<ReturnReasonBean.ReasonsBean>(result, ReturnReasonBean.ReasonsBean::class.java)

                findViewById<TextView>(R.id.apply_return_tv_reason).text = reasonBean.name
                reasonId = reasonBean.return_reason_id
            }
        }
    }
}
