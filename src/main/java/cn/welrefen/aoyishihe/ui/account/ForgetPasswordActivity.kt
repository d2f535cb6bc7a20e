/*
 * Runs a password reset screen where the user resets either by phone with an SMS verification code
 * or by email, switching between the two in place. initView wires every view and both view-model
 * observers once, then switchMode picks the starting mode. commit checks the active field and
 * passes the account kind, the account, the calling code and the code to the view model. Results
 * arrive through verifyCodeData and passwordData, whose observers close the loading dialog that
 * each request opened. callingCode is shared state: it starts from the first configured region,
 * the region picker replaces it, and both requests send it.
 */
package cn.welrefen.aoyishihe.ui.account

import android.app.Activity
import android.arch.lifecycle.LifecycleOwner
import android.content.Intent
import android.os.CountDownTimer
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.LinearLayoutCompat
import android.view.View
import android.widget.Button
import android.widget.TextView

import cn.welrefen.aoyishihe.AppConfig
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.StaticData
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.enums.Global
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.ui.account.vm.ForgetPasswordViewModel
import cn.welrefen.aoyishihe.utils.FormatUtil
import cn.welrefen.aoyishihe.utils.toastShort
import cn.welrefen.aoyishihe.widget.TitleToolbar

class ForgetPasswordActivity : ArchActivity<ForgetPasswordViewModel>() {

    /**
     * Starts false, and because initView calls switchMode once, the screen opens in phone mode.
     */
    private var isPhone = false
    private lateinit var timer: CountDownTimer
    /**
     * Stays null in domestic mode or when no calling codes are configured, and null is then what
     * both requests send.
     */
    private var callingCode: String? = null

    override fun initView() {
        immersiveStyle()
        showToolbar()
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setTitle(R.string.reset_password)
        // In domestic mode the region row is hidden, but the click listener below is still
        // attached to it.
        when (AppConfig.international) {
            Global.DOMESTIC -> findViewById<LinearLayoutCompat>(R.id.forget_password_ll_region).visibility = View.GONE
            else -> {
                findViewById<LinearLayoutCompat>(R.id.forget_password_ll_region).visibility = View.VISIBLE
                // Only the first configured entry becomes the default; a null or empty list leaves
                // the region label as the layout sets it.
                if (!StaticData.settingsBaseBean.calling_codes.isNullOrEmpty()) {
                    callingCode = StaticData.settingsBaseBean.calling_codes?.get(0)?.code
                    findViewById<TextView>(R.id.forget_password_tv_region).text = "${StaticData.settingsBaseBean.calling_codes?.get(0)?.name} (+$callingCode)"
                }
            }
        }
        findViewById<LinearLayoutCompat>(R.id.forget_password_ll_region).setOnClickListener {
            // Request code 100 must match the check in onActivityResult, or the picked region is
            // ignored.
            launchActivityForResult(RegionSelectActivity::class.java, 100)
        }
        // The extra 1060 ms works with the minus one in onTick: the first tick near 61060 ms left
        // shows 60 s, and the shown number falls to roughly 0 before onFinish.
        timer = object : CountDownTimer(61000 + 60, 1000) {
            override fun onFinish() {
                findViewById<TextView>(R.id.forget_password_btn_verify_code).setText(R.string.get_verify_code)
                // Only a successful code request makes the button unclickable, and this is the
                // only place that makes it clickable again.
                findViewById<TextView>(R.id.forget_password_btn_verify_code).setClickable(true)
            }

            override fun onTick(millisUntilFinished: Long) {
                // Example: 45300 ms left gives 45300 / 1000 = 45, minus 1, so the label reads
                // retry(44s).
                val content = getString(R.string.retry) + "(" + ((millisUntilFinished / 1000) - 1).toInt() + "s)"
                findViewById<TextView>(R.id.forget_password_btn_verify_code).text = content
            }

        }
        findViewById<TextView>(R.id.forget_password_btn_verify_code).setOnClickListener {
            val telephone = findViewById<AppCompatEditText>(R.id.forget_password_et_telephone).text.toString()
            if (telephone.isBlank()) {
                findViewById<AppCompatEditText>(R.id.forget_password_et_telephone).error = getString(R.string.phone_required)
                findViewById<AppCompatEditText>(R.id.forget_password_et_telephone).requestFocus()
            } else {
                // The verification code is requested with the calling code of the region shown,
                // the same one that the reset sends.
                viewModel.getVerifyCode(telephone, callingCode)
                // Both the success and the failure branch of the verifyCodeData observer dismiss
                // this dialog.
                showLoadingDialog()
            }
        }
        findViewById<TextView>(R.id.forget_password_tv_change).setOnClickListener {
            switchMode()
        }
        findViewById<Button>(R.id.forget_password_btn_continue).setOnClickListener {
            commit()
        }
        // Runs after the listeners are set, flipping isPhone from false to true; any other call
        // flips the mode back.
        switchMode()
        viewModel.verifyCodeData.observe(this, android.arch.lifecycle.Observer {
            dismissLoadingDialog()
            // The !! assumes the view model never posts null. On failure the button stays
            // clickable, so the user can ask again at once.
            if (it!!.errorCode == HttpCode.SUCCESS.code) {
                findViewById<TextView>(R.id.forget_password_btn_verify_code).setClickable(false)
                timer.start()
            } else {
                toastShort(this, it.message)
            }
        })
        viewModel.passwordData.observe(this, android.arch.lifecycle.Observer {
            dismissLoadingDialog()
            if (it!!.errorCode == HttpCode.SUCCESS.code) {
                toastShort(this, it.message)
                // On success the screen closes after showing the server message; on failure it
                // stays open with the entered values kept.
                finish()
            } else {
                toastShort(this, it.message)
            }
        })
    }

    override fun setContentLayout() = R.layout.activity_forget_password

    /**
     * The countdown runs on while the screen is paused, so onFinish still gives the button back; it
     * is cancelled here so no later tick writes to the button of a destroyed screen.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        timer.cancel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes, a cancelled picker or missing extras leave callingCode and the
        // label unchanged.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.extras != null) {
                    // Reads the region by the keys regionCode and regionName; if a key is absent,
                    // null reaches callingCode and the label.
                    callingCode = data.extras!!.getString("regionCode")
                    findViewById<TextView>(R.id.forget_password_tv_region).text = data.extras!!.getString("regionName") + " (+$callingCode)"
                }
            }
        }
    }

    private fun switchMode() {
        // Every call toggles the mode, so the same method both sets the first mode and switches
        // it.
        isPhone = !isPhone
        if (isPhone) {
            findViewById<LinearLayoutCompat>(R.id.forget_password_ll_phone).visibility = View.VISIBLE
            findViewById<LinearLayoutCompat>(R.id.forget_password_ll_email).visibility = View.GONE
            findViewById<TextView>(R.id.forget_password_tv_hint).setText(R.string.reset_phone_hint)
            findViewById<TextView>(R.id.forget_password_tv_change).setText(R.string.reset_by_email)
        } else {
            findViewById<LinearLayoutCompat>(R.id.forget_password_ll_phone).visibility = View.GONE
            findViewById<LinearLayoutCompat>(R.id.forget_password_ll_email).visibility = View.VISIBLE
            findViewById<TextView>(R.id.forget_password_tv_hint).setText(R.string.reset_email_hint)
            findViewById<TextView>(R.id.forget_password_tv_change).setText(R.string.reset_by_phone)
        }
    }

    private fun commit() {
        // The literal tells the view model which kind of account is sent; verifyCode below is null
        // in email mode.
        val emailOrPhone =
                if (isPhone) "telephone"
                else "email"
        val account =
                if (isPhone) findViewById<AppCompatEditText>(R.id.forget_password_et_telephone).text.toString()
                else findViewById<AppCompatEditText>(R.id.forget_password_et_email).text.toString()
        val verifyCode =
                if (isPhone) findViewById<AppCompatEditText>(R.id.forget_password_et_verify_code).text.toString()
                else null

        if (account.isBlank()) {
            if (isPhone) {
                findViewById<AppCompatEditText>(R.id.forget_password_et_telephone).error = getString(R.string.phone_required)
                findViewById<AppCompatEditText>(R.id.forget_password_et_telephone).requestFocus()
            } else {
                findViewById<AppCompatEditText>(R.id.forget_password_et_email).error = getString(R.string.email_required)
                findViewById<AppCompatEditText>(R.id.forget_password_et_email).requestFocus()
            }

        } else {
            // account is already known to be non-blank here, and the email format is checked on
            // the field text read again.
            if (!isPhone && account.isNotBlank()) {
                if (!FormatUtil.confirmEmailLegal(findViewById<AppCompatEditText>(R.id.forget_password_et_email).text.toString())) {
                    findViewById<AppCompatEditText>(R.id.forget_password_et_email).error = getString(R.string.input_legal_email)
                    findViewById<AppCompatEditText>(R.id.forget_password_et_email).requestFocus()
                    return
                }
            }
            // In phone mode only blankness is checked; the number itself has no format check
            // before sending.
            if (isPhone) {
                if (verifyCode.isNullOrBlank()) {
                    findViewById<AppCompatEditText>(R.id.forget_password_et_verify_code).error = getString(R.string.verify_code_required)
                    findViewById<AppCompatEditText>(R.id.forget_password_et_verify_code).requestFocus()
                    return
                }
            }
            // callingCode is sent in email mode as well, holding whatever region was last shown.
            viewModel.resetPassword(emailOrPhone, account, callingCode, verifyCode)
            showLoadingDialog()
        }
    }

}
