/*
 * Email sign-up screen: it checks the email and password fields, requires the privacy checkbox,
 * then asks SignUpViewModel to register and watches registerData for the outcome. The
 * socialProvider, socialUid and firstName extras read from the launching Intent go unchanged into
 * the registration call. They are also forwarded to SignUpPhoneActivity when the toolbar menu
 * switches to phone sign-up. On success the screen posts a LoginSuccess event on RxBus and closes.
 * On an error it shows the server message and stays open. matcherSearchText colours the policy
 * phrase inside the agreement text.
 */
package cn.welrefen.aoyishihe.ui.account

import android.arch.lifecycle.Observer
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.enums.RegisterType
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.rx.RxBus
import cn.welrefen.aoyishihe.rx.RxEvents
import cn.welrefen.aoyishihe.ui.account.vm.SignUpViewModel
import cn.welrefen.aoyishihe.utils.FormatUtil
import cn.welrefen.aoyishihe.utils.TokenUtil
import cn.welrefen.aoyishihe.utils.preferences.AppPreferences
import cn.welrefen.aoyishihe.utils.toastShort
import cn.welrefen.aoyishihe.widget.TitleToolbar

import java.util.regex.Matcher
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_sign_up_email.*

class SignUpEmailActivity : ArchActivity<SignUpViewModel>() {

    override fun setContentLayout() = R.layout.activity_sign_up_email

    // Context.getColor(int), used below, needs API 23, which is why initView carries this
    // annotation.
    @RequiresApi(Build.VERSION_CODES.M)
    override fun initView() {
        immersiveStyle()
        showToolbar()
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setTitle(R.string.email_register)
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setMenuText(R.string.phone_register)
        // The privacy_policy string is compiled as a regex, so any metacharacters in it change
        // which text is coloured.
        email_privacy_protocol.text =
            matcherSearchText(
                getColor(R.color.bg_red),
                getString(R.string.privacy_protocol),
                getString(R.string.privacy_policy)
            )

        // When there are no extras, all three values are null and are passed on as null.
        val socialProvider = intent.extras?.getString("socialProvider")
        val socialUid = intent.extras?.getString("socialUid")
        val firstName = intent.extras?.getString("firstName")

        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setMenuOnClickListener {
            val bundle = Bundle()
            bundle.putString("socialProvider", socialProvider)
            bundle.putString("socialUid", socialUid)
            bundle.putString("firstName", firstName)
            // Finishing after the launch makes the phone screen replace this one rather than stack
            // on top of it.
            launchActivity(SignUpPhoneActivity::class.java, bundle)
            finish()
        }

        sign_up_btn_register.setOnClickListener {
            // 点击注册
            if (sign_btn.isChecked) {
                // Registration runs only when the checkbox is ticked; otherwise the user only sees
                // a toast.
                register(socialProvider, socialUid, firstName)
            } else {
                toastShort(this, getString(R.string.tick_the_privacy))
            }
        }

        // 隐私协议
        email_privacy_protocol.setOnClickListener {
            val uri =
                Uri.parse("http://shop.example/index.php?route=information/information/agree&information_id=3")
            // The agreement page opens in whatever app handles ACTION_VIEW for this URI.
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }

        viewModel.registerData.observe(this, Observer { responseBack ->
            dismissLoadingDialog()
            // The loading dialog is dismissed before the branch, so it closes on success and on
            // error alike.
            when {
                responseBack == null -> throw NullPointerException()
                responseBack.errorCode == HttpCode.SUCCESS.code -> {
                    toastShort(this, responseBack.message)
                    // Subscribers on RxBus receive the whole response inside the LoginSuccess
                    // event.
                    RxBus.post(RxEvents.LoginSuccess(responseBack))
                    finish()
                }
                else -> {
                    toastShort(this, responseBack.message)
                }
            }
        })
    }

    private fun register(socialProvider: String?, socialUid: String?, firstName: String?) {
        val type = RegisterType.EMAIL.type
        val email = sign_up_et_email.text.toString()
        val password = sign_up_et_password.text.toString()
        val newsletter = sign_up_switch.isChecked

        // The email is checked before the password. The first failure sets an inline error,
        // focuses that field and returns, so at most one error shows and no request is sent.
        if (email.isBlank()) {
            sign_up_et_email.error = getString(R.string.email_required)
            sign_up_et_email.requestFocus()
            return
        } else if (!email.isBlank() && !FormatUtil.confirmEmailLegal(email)) {
            sign_up_et_email.error = getString(R.string.input_legal_email)
            sign_up_et_email.requestFocus()
            return
        }

        if (password.isBlank()) {
            sign_up_et_password.error = getString(R.string.password_required)
            sign_up_et_password.requestFocus()
            return
        } else if (!password.isBlank() && !FormatUtil.confirmPasswordLegal(password)) {
            sign_up_et_password.error =
                String.format(getString(R.string.password_length_error), 6)
            sign_up_et_password.requestFocus()
            return
        }

        // A newly generated token is stored in AppPreferences before the request goes out.
        AppPreferences.instance.token = TokenUtil.generateToken()

        // The same password fills two parameters, and newsletter comes from the switch; the other
        // arguments are either null or the social extras.
        viewModel.register(
            firstName,
            null,
            type,
            email,
            null,
            null,
            password,
            password,
            newsletter,
            socialProvider,
            socialUid
        )

        // The dialog opens after the request is issued and is closed by the registerData observer.
        showLoadingDialog()
    }

    // Each non-overlapping match of keyWord in string gets its own ForegroundColorSpan; if nothing
    // matches, the text comes back uncoloured.
    fun matcherSearchText(color: Int, string: String, keyWord: String): CharSequence {
        val ssb = SpannableString(string)
        val p = Pattern.compile(keyWord)
        val m: Matcher = p.matcher(ssb)
        while (m.find()) {
            val start = m.start()
            val end = m.end()
            // SPAN_EXCLUSIVE_EXCLUSIVE stops the colour from spreading to text inserted at either
            // edge of the match.
            ssb.setSpan(
                ForegroundColorSpan(color),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return ssb
    }
}
