/*
 * Lets the logged-in user edit their profile and submit it through ChangeInfoViewModel. initView
 * reads the stored login user and shows either a single full-name field (DOMESTIC) or first and
 * last name fields plus a calling-code region row. It prefills these fields and wires the OK
 * button to commit, which validates the inputs and calls changeInfo; the result arrives in the
 * changeInfoData observer. The region row either opens RegionSelectActivity, whose choice returns
 * through onActivityResult, or retries loading settings, whose result returns through the
 * settingsBaseData observer. callingCode is shared state written by configCallingCode and
 * onActivityResult and read by commit.
 */
package cn.welrefen.aoyishihe.ui.personal

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.LinearLayoutCompat
import android.view.View
import android.widget.Button
import android.widget.TextView
import cn.welrefen.aoyishihe.AppConfig
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.StaticData
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.database.DBHelper
import cn.welrefen.aoyishihe.enums.Global
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.rx.RxBus
import cn.welrefen.aoyishihe.rx.RxEvents
import cn.welrefen.aoyishihe.ui.account.RegionSelectActivity
import cn.welrefen.aoyishihe.ui.personal.vm.ChangeInfoViewModel
import cn.welrefen.aoyishihe.utils.FormatUtil
import cn.welrefen.aoyishihe.utils.toastShort
import cn.welrefen.aoyishihe.widget.TitleToolbar

/**
 * desc   : 编辑资料
 */
class ChangeInfoActivity : ArchActivity<ChangeInfoViewModel>() {

    /** 选中地区的区号  */
    private var callingCode: String? = null

    override fun setContentLayout(): Int = R.layout.activity_change_info

    override fun initView() {
        immersiveStyle()
        showToolbar()
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).
            setTitle(R.string.edit_account)

        val loginUser = DBHelper.room.accountDao().loginUser
        // DOMESTIC mode keeps only one full-name field and hides the region row, so callingCode is
        // never set from here; firstName is reused as the full name.
        if (AppConfig.international == Global.DOMESTIC) {
            findViewById<LinearLayoutCompat>(R.id.change_info_ll_name).visibility = View.GONE
            findViewById<LinearLayoutCompat>(R.id.change_info_ll_region).visibility = View.GONE
            findViewById<TextInputLayout>(R.id.change_info_ll_full_name).visibility = View.VISIBLE
            findViewById<AppCompatEditText>(R.id.change_info_et_full_name).setText(loginUser.firstName)
        } else {
            findViewById<LinearLayoutCompat>(R.id.change_info_ll_name).visibility = View.VISIBLE
            findViewById<TextInputLayout>(R.id.change_info_ll_full_name).visibility = View.GONE
            findViewById<LinearLayoutCompat>(R.id.change_info_ll_region).visibility = View.VISIBLE
            // Runs before the phone block below because setting a click listener makes the row
            // clickable again and would undo the lock applied there.
            configCallingCode()
            findViewById<AppCompatEditText>(R.id.change_info_et_first_name).setText(loginUser.firstName)
            findViewById<AppCompatEditText>(R.id.change_info_et_last_name).setText(loginUser.lastName)
        }

        // An email or phone already on record is shown read-only; commit can still re-enable the
        // email field if its format fails.
        if (!loginUser.email.isNullOrBlank()) {
            findViewById<AppCompatEditText>(R.id.change_info_et_email).setText(loginUser.email)
            findViewById<AppCompatEditText>(R.id.change_info_et_email).isEnabled = false
        }

        if (!loginUser.phone.isNullOrBlank()) {
            findViewById<AppCompatEditText>(R.id.change_info_et_telephone).setText(loginUser.phone)
            findViewById<AppCompatEditText>(R.id.change_info_et_telephone).isEnabled = false
            // With a phone on record the region row is locked too, keeping its calling code with
            // the stored number.
            findViewById<LinearLayoutCompat>(R.id.change_info_ll_region).isClickable = false
        }

        findViewById<Button>(R.id.change_info_btn_ok).setOnClickListener { commit() }

        // On success the returned data is broadcast as a fresh login and a cart refresh is
        // requested before the screen closes; on failure only the server message is shown and the
        // form stays editable.
        viewModel.changeInfoData.observe(this, Observer {
            dismissLoadingDialog()
            if (it!!.errorCode == HttpCode.SUCCESS.code) {
                RxBus.post(RxEvents.LoginSuccess(it))
                RxBus.post(RxEvents.UpdateCart())
                toastShort(it.message)
                finish()
            } else {
                toastShort(it.message)
            }
        })

        // Fires after a retry from the region row; a successful response is cached globally and
        // configCallingCode runs again to fill in the default region.
        viewModel.settingsBaseData.observe(this, Observer {
            dismissLoadingDialog()
            if (it!!.errorCode == HttpCode.SUCCESS.code) {
                StaticData.settingsBaseBean = it
                configCallingCode()
            } else {
                toastShort(it.message)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the region picker result with request code 100 and RESULT_OK is handled; a
        // cancelled pick or missing extras leaves the previous callingCode and label untouched.
        if (100 == requestCode && Activity.RESULT_OK == resultCode) {
            if (null != data && null != data.extras) {
                callingCode = data.extras!!.getString("regionCode")
                val region = data.extras!!.getString("regionName") + " (+" + callingCode + ")"
                findViewById<TextView>(R.id.change_info_tv_region).text = region
            }
        }
    }

    /**
     *配置国家区号
     */
    private fun configCallingCode() {
        // With codes available the first entry becomes the default, e.g. name "Canada" and code
        // "1" show "Canada (+1)" and set callingCode to "1", and the row opens the picker;
        // otherwise the row shows the retry text and tapping it refetches settings.
        if (StaticData.settingsBaseBean.calling_codes != null && StaticData.settingsBaseBean.calling_codes!!.isNotEmpty()) {
            val region = StaticData.settingsBaseBean.calling_codes?.get(0)!!.name + " (+" +
                    (StaticData.settingsBaseBean.calling_codes?.get(0)!!.code).also { callingCode = it } + ")"
            findViewById<TextView>(R.id.change_info_tv_region).text = region
            findViewById<LinearLayoutCompat>(R.id.change_info_ll_region).setOnClickListener {
                launchActivityForResult(RegionSelectActivity::class.java, 100)
            }
        } else {
            findViewById<TextView>(R.id.change_info_tv_region).setText(R.string.retry)
            findViewById<LinearLayoutCompat>(R.id.change_info_ll_region).setOnClickListener {
                viewModel.getSettingsBase()
                showLoadingDialog()
            }
        }
    }

    /**
     * Checks fields in a fixed order (name, last name in INTERNATIONAL mode only, phone, email
     * presence, email format) and stops at the first failure, marking that field with an error and
     * focusing it.
     */
    private fun commit() {
        val email = findViewById<AppCompatEditText>(R.id.change_info_et_email).text.toString()
        val phone = findViewById<AppCompatEditText>(R.id.change_info_et_telephone).text.toString()
        val firstName: String
        // Nullable because DOMESTIC mode sends no last name.
        val lastName: String?
        if (AppConfig.international == Global.DOMESTIC) {
            firstName = findViewById<AppCompatEditText>(R.id.change_info_et_full_name).text.toString()
            lastName = null
        } else {
            firstName = findViewById<AppCompatEditText>(R.id.change_info_et_first_name).text.toString()
            lastName = findViewById<AppCompatEditText>(R.id.change_info_et_last_name).text.toString()
        }

        if (firstName.isBlank()) {
            if (AppConfig.international == Global.DOMESTIC) {
                findViewById<AppCompatEditText>(R.id.change_info_et_full_name).error =
                    getString(R.string.fullname_required)
                findViewById<AppCompatEditText>(R.id.change_info_et_full_name).requestFocus()
            } else {
                findViewById<AppCompatEditText>(R.id.change_info_et_first_name).error =
                    getString(R.string.input_first_name)
                findViewById<AppCompatEditText>(R.id.change_info_et_first_name).requestFocus()
            }
            return
        } else if (AppConfig.international == Global.INTERNATIONAL && (null == lastName || lastName.isBlank())) {
            findViewById<AppCompatEditText>(R.id.change_info_et_last_name).error =
                getString(R.string.input_last_name)
            findViewById<AppCompatEditText>(R.id.change_info_et_last_name).requestFocus()
            return
        } else if (phone.isBlank()) {
            findViewById<AppCompatEditText>(R.id.change_info_et_telephone).error =
                getString(R.string.phone_required)
            findViewById<AppCompatEditText>(R.id.change_info_et_telephone).requestFocus()
            return
        } else if (email.isBlank()) {
            findViewById<AppCompatEditText>(R.id.change_info_et_email).error =
                getString(R.string.email_required)
            findViewById<AppCompatEditText>(R.id.change_info_et_email).requestFocus()
            return
        } else if (!email.isBlank() && !FormatUtil.confirmEmailLegal(email)) {
            // The email field may have been disabled for a stored address, so it is re-enabled to
            // let the user correct it.
            findViewById<AppCompatEditText>(R.id.change_info_et_email).isEnabled = true
            findViewById<AppCompatEditText>(R.id.change_info_et_email).error =
                getString(R.string.input_legal_email)
            findViewById<AppCompatEditText>(R.id.change_info_et_email).requestFocus()
            return
        }
        // lastName is null in DOMESTIC mode and callingCode may still be null; the loading dialog
        // shown next is dismissed by the changeInfoData observer.
        viewModel.changeInfo(firstName, lastName, email, phone, callingCode, 0)
        showLoadingDialog()
    }
}
