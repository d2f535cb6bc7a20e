/*
 * Shows reward point figures from the "valid" and "max" extras and submits the entered points as a
 * "reward" checkout update. The observer closes the loading dialog. On success it returns
 * RESULT_OK with the response JSON under "update" and finishes; other codes toast the server
 * message.
 */
package cn.welrefen.aoyishihe.ui.cart

import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.ui.cart.vm.RewardViewModel
import cn.welrefen.aoyishihe.utils.toastShort
import cn.welrefen.aoyishihe.widget.TitleToolbar

import com.google.gson.Gson

class RewardActivity : ArchActivity<RewardViewModel>() {
    override fun initView() {
        immersiveStyle()
        showToolbar()
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setTitle(R.string.rewards)
        // With no extras the method returns before the button and observer are set up.
        intent.extras ?: return
        val max = intent.extras!!.getInt("max")
        val total = intent.extras!!.getInt("valid")
        // The total_reward label is followed by the "valid" extra, and valid_score by the "max"
        // extra; getInt gives 0 for either key if it is absent.
        val txt = getString(R.string.total_reward) + total + ", " + getString(R.string.valid_score) + max
        findViewById<TextView>(R.id.reward_tv_total).text = txt
        findViewById<Button>(R.id.reward_btn_ok).setOnClickListener {
            val reward = findViewById<EditText>(R.id.reward_et_score).text.toString()
            if (reward.isNotBlank()) {
                // The entered text is sent as typed; it is not checked here against the values
                // shown above.
                viewModel.updateCheckout("reward", reward)
            } else {
                findViewById<EditText>(R.id.reward_et_score).error = getString(R.string.input_points)
                findViewById<EditText>(R.id.reward_et_score).requestFocus()
            }
        }

        viewModel.checkoutData.observe(this@RewardActivity, Observer {
            dismissLoadingDialog()
            val bean = it!!
            if (bean.errorCode == HttpCode.SUCCESS.code) {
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

    override fun setContentLayout(): Int = R.layout.activity_reward
}
