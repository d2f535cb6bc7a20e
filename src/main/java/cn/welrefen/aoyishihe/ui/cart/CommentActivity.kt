/*
 * Lets the user enter an order comment, prefilled from the "comment" extra, and sends it through
 * the view model as a "comment" checkout update. When checkoutData emits, the loading dialog is
 * closed. A success code returns RESULT_OK with the response as JSON under "update" and finishes;
 * any other code toasts the server message.
 */
package cn.welrefen.aoyishihe.ui.cart

import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.ui.cart.vm.CommentViewModel
import cn.welrefen.aoyishihe.utils.toastShort
import cn.welrefen.aoyishihe.widget.TitleToolbar

import com.google.gson.Gson

class CommentActivity : ArchActivity<CommentViewModel>() {
    override fun initView() {
        immersiveStyle()
        showToolbar()
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setTitle(R.string.order_comment)
        // With no extras the method returns here, so the button listener and the observer below
        // are never set up.
        intent.extras ?: return
        val comment = intent.extras!!.getString("comment", "")
        // getString with a default gives an empty string when the key is absent, which leaves the
        // field empty.
        if (comment.isNotBlank()) {
            findViewById<EditText>(R.id.comment_et).setText(comment)
        }

        findViewById<Button>(R.id.comment_btn_ok).setOnClickListener {
            val comment = findViewById<EditText>(R.id.comment_et).text.toString()
            // A blank comment is not sent; the field shows an error and takes focus instead.
            if (comment.isNotBlank()) {
                viewModel.updateCheckout("comment", comment)
                showLoadingDialog()
            } else {
                findViewById<EditText>(R.id.comment_et).error = getString(R.string.input_comment)
                findViewById<EditText>(R.id.comment_et).requestFocus()
            }
        }

        viewModel.checkoutData.observe(this@CommentActivity, Observer {
            dismissLoadingDialog()
            val bean = it!!
            if (bean.errorCode == HttpCode.SUCCESS.code) {
                toastShort(R.string.commit_success)
                setResult(RESULT_OK, Intent().apply {
                    val bundle = Bundle()
                    bundle.putString("update", Gson().toJson(bean))
                    this.putExtras(bundle)
                })
                finish()
            } else {
                toastShort(bean.message)
            }
        })
    }

    override fun setContentLayout(): Int = R.layout.activity_comment
}
