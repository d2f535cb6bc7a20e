/*
 * Signs a user in with account and password while linking the social identity received in its
 * extras, and shows a calling-code region picker only outside domestic mode. The region text comes
 * from cached settings. If those settings hold no calling codes, the row offers a retry that
 * refetches them, and the settings observer caches the result and redraws the row. Login results
 * arrive through the view model's LiveData, and on success the activity broadcasts login and
 * cart-update events on the bus and closes.
 */
package cn.welrefen.aoyishihe.ui.account

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.support.v7.widget.LinearLayoutCompat
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import cn.welrefen.aoyishihe.AppConfig
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.StaticData
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.enums.Global
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.rx.RxBus
import cn.welrefen.aoyishihe.rx.RxEvents
import cn.welrefen.aoyishihe.ui.account.vm.SignInViewModel
import cn.welrefen.aoyishihe.utils.toastShort
import cn.welrefen.aoyishihe.widget.TitleToolbar

class ConnectSignInActivity : ArchActivity<SignInViewModel>() {

    // --------------------------------------- Fields ------------------------------------------------------------------

    private var callingCode: String? = null

    // --------------------------------------- LifeCycle Methods -------------------------------------------------------

    override fun setContentLayout(): Int = R.layout.activity_connect_sign_in

    override fun initView() {
        immersiveStyle()
        showToolbar()

        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setTitle(R.string.sign_in)

        intent.extras ?: return

        val socialProvider = intent.extras!!.getString("socialProvider")
        val socialUid = intent.extras!!.getString("socialUid")

        // In domestic mode the region row is hidden and never configured, so no region can be
        // picked.
        if (AppConfig.international == Global.DOMESTIC) {
            findViewById<LinearLayoutCompat>(R.id.connect_sign_in_ll_region).visibility = View.GONE
        } else {
            findViewById<LinearLayoutCompat>(R.id.connect_sign_in_ll_region).visibility = View.VISIBLE
            configCallingCode()
        }

        findViewById<Button>(R.id.connect_sign_in_btn).setOnClickListener {
            login(socialProvider, socialUid)
        }

        // Each response dismisses the loading dialog shown when the request was sent, whether the
        // login succeeded or not.
        viewModel.loginData.observe(this, Observer {
            dismissLoadingDialog()
            when (it!!.errorCode) {
                HttpCode.SUCCESS.code -> {
                    // ConnectActivity finishes on LoginSuccess, so both screens of the connect
                    // flow close together.
                    RxBus.post(RxEvents.LoginSuccess(it))
                    RxBus.post(RxEvents.UpdateCart())
                    toastShort(this, it.message)
                    finish()
                }
                else -> toastShort(this, it.message)
            }
        })
        viewModel.settingsBaseData.observe(this, Observer {
            dismissLoadingDialog()
            when (it!!.errorCode) {
                HttpCode.SUCCESS.code -> {
                    // Caching the settings first lets configCallingCode read the fresh calling
                    // codes and replace the retry text with the default region.
                    StaticData.settingsBaseBean = it
                    configCallingCode()
                }
                else -> toastShort(this, it.message)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Request code 100 matches the region picker launched in configCallingCode, and a
            // cancelled or empty result keeps the previous code.
            100 -> if (resultCode == Activity.RESULT_OK && data != null && data.extras != null) {
                callingCode = data.extras!!.getString("regionCode")
                // Only the code is shown here, so a returned 44 shows as +44, unlike the
                // name-and-code text set by configCallingCode.
                findViewById<TextView>(R.id.connect_sign_in_tv_region).text = "+${callingCode}"
            }
        }
    }

    // ----------------------------------------- Helper Methods --------------------------------------------------------

    private fun configCallingCode() {
        // A missing or empty code list turns the row into a retry button that refetches settings
        // and shows the loading dialog until settingsBaseData answers.
        if (StaticData.settingsBaseBean.calling_codes == null || StaticData.settingsBaseBean.calling_codes!!.isEmpty()) {
            findViewById<TextView>(R.id.connect_sign_in_tv_region).setText(R.string.retry)
            findViewById<LinearLayoutCompat>(R.id.connect_sign_in_ll_region).setOnClickListener {
                viewModel.getSettingsBase()
                showLoadingDialog()
            }
        } else {
            // The first code in the list is the default: an entry named X with code 86 shows as X
            // (+86) and sets callingCode to 86.
            val txt = StaticData.settingsBaseBean.calling_codes!![0].name
            callingCode = StaticData.settingsBaseBean.calling_codes!![0].code
            findViewById<TextView>(R.id.connect_sign_in_tv_region).text = "$txt (+$callingCode)"
            findViewById<LinearLayoutCompat>(R.id.connect_sign_in_ll_region).setOnClickListener {
                launchActivityForResult(RegionSelectActivity::class.java, 100)
            }
        }
    }

    private fun login(socialProvider: String?, socialUid: String?) {
        val account = findViewById<EditText>(R.id.connect_sign_in_et_account).text.toString()
        val password = findViewById<EditText>(R.id.connect_sign_in_et_password).text.toString()

        when {
            // The blank account check comes before the password check, so only the first missing
            // field is reported and no request is sent.
            account.isBlank() -> {
                toastShort(this, R.string.account_required)
                return
            }
            password.isBlank() -> {
                toastShort(this, R.string.password_required)
                return
            }
            socialProvider.isNullOrBlank() -> {
            }
            socialUid.isNullOrBlank() -> {
            }
        }
        // Provider and uid are passed on exactly as they came from the extras, null included.
        viewModel.login(account, password, callingCode, socialProvider, socialUid)
        // Shown only when the request is sent, as only a login response dismisses it.
        showLoadingDialog()
    }
}
