/*
 * Drives phone-number sign-up. initView wires up the toolbar, the region row, the verify-code
 * button and the register button, and it observes three view-model results. A verify-code tap
 * sends the phone number and region to the view model, and a successful reply starts a countdown
 * that blocks the button until it ends. A register tap validates the form, stores a new token and
 * calls the view model; a successful reply is posted on RxBus as a login event and the screen
 * closes. The region code sent is the one picked in RegionSelectActivity if there is one, else the
 * first calling code in the cached settings.
 */
package cn.welrefen.aoyishihe.ui.account

import android.app.Activity
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.support.annotation.RequiresApi
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View

import cn.welrefen.aoyishihe.AppConfig
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.StaticData
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.enums.Global
import cn.welrefen.aoyishihe.enums.RegisterType
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.rx.RxBus
import cn.welrefen.aoyishihe.rx.RxEvents
import cn.welrefen.aoyishihe.ui.account.vm.SignUpViewModel
import cn.welrefen.aoyishihe.utils.FormatUtil
import cn.welrefen.aoyishihe.utils.TokenUtil
import cn.welrefen.aoyishihe.utils.preferences.AppPreferences
import cn.welrefen.aoyishihe.utils.toastShort
import kotlinx.android.synthetic.main.activity_sign_up_phone.*

class SignUpPhoneActivity : ArchActivity<SignUpViewModel>() {

  // Default code from the first cached calling-code entry, set by configCallingCode; it stays null
  // in domestic mode or when the cached list is empty.
  private var callingCode: String? = null

  private var regionCode: String? = null

  // Built once in initView and cancelled in onDestroy, so its callbacks stop touching the button
  // after the screen is destroyed.
  private var timer: CountDownTimer? = null

  // Context.getColor(int), used for the privacy text, needs API 23, which this annotation marks.
  @RequiresApi(Build.VERSION_CODES.M)
  override fun initView() {
    this.immersiveStyle()
    this.showToolbar()
    abstract_tool_bar.setTitle(R.string.phone_register)
    abstract_tool_bar.setMenuText(R.string.email_register)
    privacy_protocol.text = this.matcherSearchText(getColor(R.color.bg_red), getString(R.string.privacy_protocol), getString(R.string.privacy_policy))

    // The social extras are read once and passed both to the email sign-up screen and to register,
    // so either screen can finish a social sign-up; each is null when absent.
    val socialProvider = intent.extras?.getString("socialProvider")
    val socialUid = intent.extras?.getString("socialUid")
    val firstName = intent.extras?.getString("firstName")
    abstract_tool_bar.setMenuOnClickListener {
      val bundle = Bundle()
      bundle.putString("socialProvider", socialProvider)
      bundle.putString("socialUid", socialUid)
      bundle.putString("firstName", firstName)
      launchActivity(SignUpEmailActivity::class.java, bundle)
      finish()
    }
    // Domestic mode hides the region row and never calls configCallingCode, so both codes stay
    // null and null is sent as the region.
    if (AppConfig.international == Global.DOMESTIC) {
      sign_up_ll_region.visibility = View.GONE
    } else {
      sign_up_ll_region.visibility = View.VISIBLE
      this.configCallingCode()
    }
    // With 60050 ms and a 1000 ms interval, the first tick gives 60050 / 1000 = 60, so the label
    // starts at retry(60s) and counts down; onFinish restores the label and re-enables the button.
    timer = object : CountDownTimer(60050L, 1000L) {
      override fun onFinish() {
        sign_up_btn_verify_code.setText(R.string.get_verify_code)
        sign_up_btn_verify_code.isEnabled = true
      }

      override fun onTick(millisUntilFinished: Long) {
        val time = "${getString(R.string.retry)}(${millisUntilFinished / 1000}s)"
        sign_up_btn_verify_code.text = time
      }
    }
    sign_up_btn_verify_code.setOnClickListener {
      val telephone = sign_up_et_telephone.text.toString()
      if (telephone.isBlank()) {
        toastShort(this, R.string.phone_required)
      } else {
        viewModel.getVerifyCode(telephone, this.regionCode ?: this.callingCode)
        showLoadingDialog()
      }
    }

    sign_up_btn_register.setOnClickListener {
      // The privacy checkbox only gates the call; the field checks happen inside register.
      if (sign_btn.isChecked) {
        this.register(socialProvider, socialUid, firstName)
      } else {
        toastShort(this, getString(R.string.tick_the_privacy))
      }
    }

    privacy_protocol.setOnClickListener {
      val uri = Uri.parse("http://shop.example/index.php?route=information/information/agree&information_id=3")
      val intent = Intent(Intent.ACTION_VIEW, uri)
      startActivity(intent)
    }

    // it!! assumes the view model never posts a null result.
    viewModel.registerData.observe(this, Observer {
      dismissLoadingDialog()
      if (it!!.errorCode == HttpCode.SUCCESS.code) {
        toastShort(this, it.message)
        // 发送登陆成功消息
        RxBus.post(RxEvents.LoginSuccess(it))
        finish()
      } else {
        toastShort(this, it.message)
      }
    })


    viewModel.verifyCodeData.observe(this, Observer {
      dismissLoadingDialog()
      if (it!!.errorCode == HttpCode.SUCCESS.code) {
        // The button is disabled only on success, so a failed request leaves it usable for another
        // try.
        sign_up_btn_verify_code.isEnabled = false
        timer?.start()
      } else {
        toastShort(this, it.message)
      }
    })

    // The region row's retry asks for the settings again; with them the row is set up anew.
    viewModel.settingsBaseData.observe(this, Observer {
      dismissLoadingDialog()
      if (it!!.errorCode == HttpCode.SUCCESS.code) {
        StaticData.settingsBaseBean = it
        this.configCallingCode()
      } else {
        toastShort(this, it.message)
      }
    })
  }

  override fun onDestroy(owner: LifecycleOwner) {
    // Cancelling stops pending ticks from writing to the button of a destroyed screen.
    timer?.cancel()
    super.onDestroy(owner)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // 100 matches the request code configCallingCode uses to open the picker; a cancelled pick or
    // a result without extras leaves regionCode as it was.
    if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
      if (data != null && data.extras != null) {
        // A region picked here is kept in regionCode, which register sends in place of callingCode,
        // the first default entry that the row shows until a pick.
        this.regionCode = data.extras!!.getString("regionCode")
        val regionName = "${data.extras!!.getString("regionName")} (+${this.regionCode})"
        sign_up_tv_region.text = regionName
      }
    }
  }

  // Uses the calling codes cached in StaticData.settingsBaseBean. With entries, the first one
  // becomes callingCode and a row tap opens the picker. With none, the row shows retry and a tap
  // refetches the settings, whose observer caches them and calls this method again.
  private fun configCallingCode() {
    val calingCodes = StaticData.settingsBaseBean.calling_codes
    if (!calingCodes.isNullOrEmpty()) {
      val regionName = calingCodes.get(0).name
      this.callingCode = calingCodes.get(0).code
      val regionText = "$regionName (+${this.callingCode})"
      sign_up_tv_region.text = regionText
      sign_up_ll_region.setOnClickListener {
        this.launchActivityForResult(RegionSelectActivity::class.java, 100)
      }
    } else {
      sign_up_tv_region.setText(R.string.retry)
      sign_up_ll_region.setOnClickListener {
        viewModel.getSettingsBase()
        this.showLoadingDialog()
      }
    }
  }

  private fun register(socialProvider: String?, socialUid: String?, firstName: String?) {
    val type = RegisterType.TELEPHONE.type
    val telephone = sign_up_et_telephone.text.toString()
    val verifyCode = sign_up_et_verify_code.text.toString()
    val password = sign_up_et_password.text.toString()
    val newsletter = sign_up_switch.isChecked

    // Checks run in field order and stop at the first failure, which gets the error and focus.
    if (telephone.isBlank()) {
      sign_up_et_telephone.error = getString(R.string.phone_required)
      sign_up_et_telephone.requestFocus()
      return
    }
    if (verifyCode.isBlank()) {
      sign_up_et_verify_code.error = getString(R.string.verify_code_required)
      sign_up_et_verify_code.requestFocus()
      return
    }
    if (password.isBlank()) {
      sign_up_et_password.error = getString(R.string.password_required)
      sign_up_et_password.requestFocus()
      return
    }
    // password is already known to be non-blank here, so only the format check decides; its error
    // text is filled in with 6.
    if (password.isNotBlank() && !FormatUtil.confirmPasswordLegal(password)) {
      sign_up_et_password.error = String.format(getString(R.string.password_length_error), 6)
      sign_up_et_password.requestFocus()
      return
    }
    // A new token is stored before the request is sent.
    AppPreferences.instance.token = TokenUtil.generateToken()
    // password is passed twice, once for each password parameter; firstName comes from the social
    // extras and the argument after it is null.
    viewModel.register(firstName, null, type, telephone, this.regionCode ?: this.callingCode, verifyCode, password, password, newsletter, socialProvider, socialUid)
    showLoadingDialog()
  }

  override fun setContentLayout(): Int = R.layout.activity_sign_up_phone

  /**
   * 设置字体变色
   */
  fun matcherSearchText(color: Int, string: String, keyWord: String): CharSequence {
    // Colours only the first occurrence of keyWord. If keyWord is absent, the text comes back with
    // no colour. For example, a keyword of length 6 found at index 10 is coloured over 10 to 16,
    // with the end excluded.
    val builder = SpannableStringBuilder(string)
    val index = string.indexOf(keyWord)
    if (index != -1) {
      val colorSpan = ForegroundColorSpan(color)
      builder.setSpan(colorSpan, index, index + keyWord.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return builder
  }


}
