/*
 * Collects the old, new and confirmation passwords, checks them in field order, and sends them
 * through ChangePasswordViewModel. initView wires the OK button to commit and observes
 * changePasswordData. commit shows a loading dialog once the request is handed off, and the
 * observer dismisses it and toasts the returned message. The activity finishes only when the
 * result carries HttpCode.SUCCESS.
 */
package cn.welrefen.aoyishihe.ui.personal

import android.arch.lifecycle.Observer
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.bean.cloud.LoginBean
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.ui.personal.vm.ChangePasswordViewModel
import cn.welrefen.aoyishihe.utils.FormatUtil
import cn.welrefen.aoyishihe.utils.toastShort
import cn.welrefen.aoyishihe.widget.TitleToolbar
import kotlinx.android.synthetic.main.activity_change_password.*

/**
 * 修改密码.
 */
class ChangePasswordActivity : ArchActivity<ChangePasswordViewModel>() {
    override fun initView() {
        immersiveStyle()
        showToolbar()
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setTitle(R.string.change_password)
        change_password_btn_ok.setOnClickListener { commit() }
        // Each LoginBean result is toasted on both branches. On success the only difference is
        // that finish() closes the screen; on any other code the form stays filled in so the user
        // can retry.
        viewModel.changePasswordData.observe(this, Observer<LoginBean> {
            dismissLoadingDialog()
            when (it!!.errorCode) {
                HttpCode.SUCCESS.code -> {
                    toastShort(this, it.message)
                    finish()
                }
                else -> toastShort(this, it.message)
            }
        })
    }

    private fun commit() {
        val passwordOld = change_password_et_old.text.toString()
        val passwordNew = change_password_et_new.text.toString()
        val passwordConfirm = change_password_et_confirm.text.toString()
        // Checks run top to bottom and stop at the first failure. For example, an empty old field
        // with a filled new field marks only the old field; the new field is checked on a later
        // tap.
        when {
            passwordOld.isBlank() -> {
                change_password_et_old.error = getString(R.string.password_required)
                change_password_et_old.requestFocus()
                return
            }
            // The error text is password_length_error formatted with 6, and focus moves to the
            // field that failed.
            passwordOld.isNotBlank() && !FormatUtil.confirmPasswordLegal(passwordOld) -> {
                change_password_et_old.error =
                    String.format(getString(R.string.password_length_error), 6)
                change_password_et_old.requestFocus()
                return
            }
            passwordNew.isBlank() -> {
                change_password_et_new.error = getString(R.string.password_required)
                change_password_et_new.requestFocus()
                return
            }
            passwordNew.isNotBlank() && !FormatUtil.confirmPasswordLegal(passwordNew) -> {
                change_password_et_new.error =
                    String.format(getString(R.string.password_length_error), 6)
                change_password_et_new.requestFocus()
                return
            }
            passwordConfirm.isBlank() -> {
                change_password_et_confirm.error = getString(R.string.confirm_password_required)
                change_password_et_confirm.requestFocus()
                return
            }
            passwordConfirm.isNotBlank() && !FormatUtil.confirmPasswordLegal(passwordConfirm) -> {
                change_password_et_confirm.error =
                    String.format(getString(R.string.password_length_error), 6)
                change_password_et_confirm.requestFocus()
                return
            }
            else -> {
                // Reached only when all three fields are non-blank and pass
                // FormatUtil.confirmPasswordLegal. The three strings are passed on exactly as
                // typed.
                viewModel.changePassword(passwordOld, passwordNew, passwordConfirm)
                // The dialog stays up until the observer dismisses it, whatever result code comes
                // back.
                showLoadingDialog()
            }
        }
    }

    override fun setContentLayout(): Int {
        return R.layout.activity_change_password
    }
}
