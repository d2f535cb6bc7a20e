/*
 * Signs a user in, either with an account and password sent through SignInViewModel or through one
 * of four social providers built by LoginFactory. Password results come back on the view model's
 * loginData LiveData. Success there posts RxBus events and closes the screen. Social logins report
 * through ILoginCallback: they either finish the screen with RESULT_OK or open ConnectActivity to
 * bind the account. In international builds, a region row takes its default calling code from the
 * first entry of StaticData.settingsBaseBean. That code can be refetched or picked in
 * RegionSelectActivity, and the chosen code is sent only in phone mode.
 */
package cn.welrefen.aoyishihe.ui.account

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View

import cn.welrefen.aoyishihe.AppConfig
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.StaticData
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.bean.local.LoginEntity
import cn.welrefen.aoyishihe.enums.Global
import cn.welrefen.aoyishihe.enums.LoginMethod
import cn.welrefen.aoyishihe.login.LoginFactory
import cn.welrefen.aoyishihe.login.base.ILoginCallback
import cn.welrefen.aoyishihe.login.method.Facebook
import cn.welrefen.aoyishihe.login.method.QQ
import cn.welrefen.aoyishihe.login.method.Wechat
import cn.welrefen.aoyishihe.login.method.Weibo
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.rx.RxBus
import cn.welrefen.aoyishihe.rx.RxEvents
import cn.welrefen.aoyishihe.ui.account.adapter.LoginAdapter
import cn.welrefen.aoyishihe.ui.account.vm.SignInViewModel
import cn.welrefen.aoyishihe.utils.toastShort

import com.google.gson.Gson

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_sign_in.*

class SignInActivity : ArchActivity<SignInViewModel>() {

    // Creates the provider-specific login objects on demand for the social login grid.
    private val loginFactory = LoginFactory()
    // Calling code without the plus sign; only passed to the view model in international phone
    // mode, and stays null when the settings list is empty and no region was picked.
    private var callingCode: String? = null
    // Current account mode: true means phone number, false means email. Domestic builds never
    // change it, so it stays true there.
    private var isPhone = true
    private lateinit var adapter: LoginAdapter

    override fun setContentLayout(): Int = R.layout.activity_sign_in

    override fun initView() {
        immersiveStyle()

        showToolbar()
        abstract_tool_bar.setTitle(R.string.sign_in)
        // Marks the result as cancelled up front, so leaving without logging in reports
        // RESULT_CANCELED; success paths overwrite it with RESULT_OK.
        setResult(Activity.RESULT_CANCELED)

        if (AppConfig.international == Global.DOMESTIC) {
            sign_in_ll_region.visibility = View.GONE
        } else {
            sign_in_ll_region.visibility = View.VISIBLE
            configCallingCode()

            // switchMode flips whatever value it is given, so passing the current isPhone toggles
            // the mode on each menu tap.
            abstract_tool_bar.setMenuOnClickListener { switchMode(isPhone) }
            // Starts as true, so this first call leaves international users in email mode with the
            // region row hidden.
            switchMode(isPhone)

            // Runs after configCallingCode and, when codes exist, replaces its "name (+code)"
            // label with just "+code" for the same first entry.
            if (!StaticData.settingsBaseBean.calling_codes.isNullOrEmpty()) {
                val callingCodeBean = StaticData.settingsBaseBean.calling_codes[0]
                this.callingCode = callingCodeBean.code

                val regionStr = "+$callingCode"
                sign_in_tv_region.text = regionStr
            }
        }

        sign_in_btn.setOnClickListener { login() }
        sign_in_tv_register.setOnClickListener { launchActivity(SignUpEmailActivity::class.java) }
        sign_in_tv_reset.setOnClickListener { launchActivity(ForgetPasswordActivity::class.java) }

        val loginList = mutableListOf<LoginMethod>()
        loginList.add(LoginMethod.QQ)
        loginList.add(LoginMethod.WECHAT)
        loginList.add(LoginMethod.WEIBO)
        loginList.add(LoginMethod.FACEBOOK)
        adapter = LoginAdapter(loginList)

        // Four columns for the four providers, so they fit on one row.
        sign_in_other_login_rv.layoutManager = GridLayoutManager(this, 4)
        sign_in_other_login_rv.adapter = adapter
        // The loading dialog is shown before the provider starts; every callback below dismisses
        // it, whatever the outcome.
        adapter.setOnItemClickListener { adapter, view, position -> //显示正在登录
            showLoadingDialog()
            when ((adapter.getItem(position) as LoginMethod).code) {
                LoginMethod.QQ.code -> {
                    loginFactory.createLogin(QQ::class.java).executeLogin(
                            this@SignInActivity,
                            object : ILoginCallback {
                                override fun onLoginSuccess(msg: String?) {
                                    dismissLoadingDialog()
                                    setResult(Activity.RESULT_OK)
                                    finish()
                                }

                                // The social account needs binding: the entity is passed as JSON
                                // under "entity" to ConnectActivity, and this screen stays open
                                // underneath.
                                override fun onLoginBind(entity: LoginEntity) {
                                    dismissLoadingDialog()
                                    val bundle = Bundle()
                                    bundle.putString("entity", Gson().toJson(entity))
                                    launchActivity(ConnectActivity::class.java, bundle)
                                }

                                // Failure and cancel only dismiss the dialog here; of the four
                                // providers, only the WeChat branch shows the message as a toast.
                                override fun onLoginFailed(msg: String?, code: Int) {
                                    dismissLoadingDialog()
                                }

                                override fun onLoginCancel(msg: String?, code: Int) {
                                    dismissLoadingDialog()
                                }
                            })
                }

                LoginMethod.WECHAT.code -> {
                    showLoadingDialog()
                    loginFactory.createLogin(Wechat::class.java).executeLogin(
                            this@SignInActivity,
                            object : ILoginCallback {
                                override fun onLoginSuccess(msg: String?) {
                                    dismissLoadingDialog()
                                    setResult(Activity.RESULT_OK)
                                    finish()
                                }

                                override fun onLoginBind(entity: LoginEntity) {
                                    dismissLoadingDialog()
                                    val bundle = Bundle()
                                    bundle.putString("entity", Gson().toJson(entity))
                                    launchActivity(ConnectActivity::class.java, bundle)
                                }

                                override fun onLoginFailed(msg: String?, code: Int) {
                                    dismissLoadingDialog()
                                    toastShort(this@SignInActivity, msg)
                                }

                                override fun onLoginCancel(msg: String?, code: Int) {
                                    dismissLoadingDialog()
                                    toastShort(this@SignInActivity, msg)
                                }
                            })
                }

                LoginMethod.WEIBO.code -> {
                    loginFactory.createLogin(Weibo::class.java).executeLogin(
                            this@SignInActivity,
                            object : ILoginCallback {
                                override fun onLoginSuccess(msg: String?) {
                                    dismissLoadingDialog()
                                    setResult(Activity.RESULT_OK)
                                    finish()
                                }

                                override fun onLoginBind(entity: LoginEntity) {
                                    dismissLoadingDialog()
                                    val bundle = Bundle()
                                    bundle.putString("entity", Gson().toJson(entity))
                                    launchActivity(ConnectActivity::class.java, bundle)
                                }

                                override fun onLoginFailed(msg: String?, code: Int) {
                                    dismissLoadingDialog()
                                }

                                override fun onLoginCancel(msg: String?, code: Int) {
                                    dismissLoadingDialog()
                                }
                            })
                }
                LoginMethod.FACEBOOK.code -> {
                    loginFactory.createLogin(Facebook::class.java).executeLogin(
                            this@SignInActivity,
                            object : ILoginCallback {
                                override fun onLoginSuccess(msg: String?) {
                                    dismissLoadingDialog()
                                    setResult(Activity.RESULT_OK)
                                    finish()
                                }

                                override fun onLoginBind(entity: LoginEntity) {
                                    dismissLoadingDialog()
                                    val bundle = Bundle()
                                    bundle.putString("entity", Gson().toJson(entity))
                                    launchActivity(ConnectActivity::class.java, bundle)
                                }

                                override fun onLoginFailed(msg: String?, code: Int) {
                                    dismissLoadingDialog()
                                }

                                override fun onLoginCancel(msg: String?, code: Int) {
                                    dismissLoadingDialog()
                                }
                            })
                }

                else -> {
                }
            }
        }

        // Result of the password login started in login(). On success it broadcasts LoginSuccess
        // with the returned data and asks the cart to refresh, then finishes. Any other error code
        // keeps the screen open and toasts the server message.
        viewModel.loginData.observe(this, Observer {
            dismissLoadingDialog()
            // The posted value is taken as non-null; a null posting would throw here.
            when (it!!.errorCode) {
                HttpCode.SUCCESS.code -> {
                    RxBus.post(RxEvents.LoginSuccess(it))
                    RxBus.post(RxEvents.UpdateCart())
                    finish()
                }
                else -> {
                    toastShort(this@SignInActivity, it.message)
                }
            }
        })
        // Answer to the retry in configCallingCode. A successful response replaces the shared
        // settings and reruns configCallingCode, which then swaps the retry handler for the region
        // picker.
        viewModel.settingsBaseData.observe(this, Observer {
            dismissLoadingDialog()
            when (it!!.errorCode) {
                HttpCode.SUCCESS.code -> {
                    StaticData.settingsBaseBean = it
                    configCallingCode()
                }
                else -> {
                    toastShort(this@SignInActivity, it.message)
                }
            }
        })

        // Any LoginSuccess event received on the bus, wherever it was posted, sets RESULT_OK and
        // closes this screen. The subscription is handed to subscribeEvent to be held with the
        // activity.
        val disposable = RxBus.receive(RxEvents.LoginSuccess::class.java)
                .subscribe(Consumer {
                    setResult(Activity.RESULT_OK)
                    finish()
                })
        subscribeEvent(disposable)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 100 matches the region picker launched in configCallingCode; the chosen
        // code arrives as the "regionCode" extra and replaces callingCode.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null && data.extras != null) {
            callingCode = data.extras!!.getString("regionCode")
            val regionStr = "+$callingCode"
            sign_in_tv_region.text = regionStr
        }
    }

    // Uses the first calling code as the default, for example name "China" and code "86" gives the
    // label "China (+86)", and makes the row open the region picker. With no codes, the row shows
    // a retry label and refetches the settings instead.
    private fun configCallingCode() {
        if (!StaticData.settingsBaseBean.calling_codes.isNullOrEmpty()) {
            val name = StaticData.settingsBaseBean.calling_codes[0].name
            val callingCodeBean = StaticData.settingsBaseBean.calling_codes[0]
            callingCode = callingCodeBean.code

            val regionStr = "$name (+$callingCode)"
            sign_in_tv_region.text = regionStr

            sign_in_ll_region.setOnClickListener { launchActivityForResult(RegionSelectActivity::class.java, 100) }
        } else {
            sign_in_tv_region.setText(R.string.retry)
            // Each tap issues a new settings request; settingsBaseData's observer handles the
            // reply.
            sign_in_ll_region.setOnClickListener {
                viewModel.getSettingsBase()
                showLoadingDialog()
            }
        }
    }

    private fun login() {
        val account = sign_in_et_account.text.toString()
        val password = sign_in_et_password.text.toString()

        // isBlank rejects empty and whitespace-only input, but the untrimmed text is what gets
        // sent.
        if (account.isBlank()) {
            sign_in_et_account.error = getString(R.string.account_required)
            sign_in_et_account.requestFocus()
            return
        }

        if (password.isBlank()) {
            sign_in_et_password.error = getString(R.string.password_required)
            sign_in_et_password.requestFocus()
            return
        }

        // The calling code is sent only for phone numbers in international builds; email logins
        // and domestic builds send a null region.
        if (isPhone && AppConfig.international == Global.INTERNATIONAL) {
            viewModel.login(account, password, regionCode = callingCode, socialProvider = null, socialUid = null)
        } else {
            viewModel.login(account, password, regionCode = null, socialProvider = null, socialUid = null)
        }
        // Dismissed by the loginData observer when the response arrives.
        showLoadingDialog()
    }

    // Stores the opposite of the argument: called with true it switches to email, with false to
    // phone. It then updates the menu text, the label, the hint and the region row to match.
    private fun switchMode(isPhone: Boolean) {
        this.isPhone = !isPhone

        if (this.isPhone) {
            abstract_tool_bar.setMenuText(R.string.sign_in_email)
            sign_in_tv_label_account.setText(R.string.mobile)
            sign_in_et_account.setHint(R.string.input_mobile_number)
            sign_in_ll_region.visibility = View.VISIBLE
        } else {
            abstract_tool_bar.setMenuText(R.string.sign_in_mobile)
            sign_in_tv_label_account.setText(R.string.email)
            sign_in_et_account.setHint(R.string.input_email_address)
            sign_in_ll_region.visibility = View.GONE
        }
    }
}
