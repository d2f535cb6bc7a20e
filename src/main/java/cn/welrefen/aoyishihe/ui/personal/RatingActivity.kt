/*
 * Lets the user submit a written review and a star rating for the item and order whose id and
 * orderId come from the launching intent. The result is preset to cancelled. The button runs
 * commit, which validates the input and calls addReviews. The ratingData observer toasts the reply
 * and, on success, sets RESULT_OK and finishes.
 */
package cn.welrefen.aoyishihe.ui.personal

import android.app.Activity
import android.arch.lifecycle.Observer
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.bean.cloud.RatingBean
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.ui.personal.vm.RatingViewModel
import cn.welrefen.aoyishihe.utils.toastShort
import cn.welrefen.aoyishihe.widget.TitleToolbar
import kotlinx.android.synthetic.main.activity_rating.*

/**
 * 评价页面
 */
class RatingActivity : ArchActivity<RatingViewModel>() {

    private var orderId: Int? = null
    private var id: Int? = null

    override fun initView() {
        immersiveStyle()
        showToolbar()
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setTitle(R.string.rating)
        // Without extras, neither the button listener nor the observer is set up, so nothing can
        // be submitted.
        if (intent.extras == null) {
            return
        }
        setResult(Activity.RESULT_CANCELED)
        // Bundle.getInt returns 0 for a missing key.
        id = intent.extras!!.getInt("id")
        orderId = intent.extras!!.getInt("orderId")

        rating_btn.setOnClickListener { commit() }

        viewModel.ratingData.observe(this, object : Observer<RatingBean> {

            override fun onChanged(t: RatingBean?) {
                dismissLoadingDialog()
                t!!.apply {
                    if (errorCode == HttpCode.SUCCESS.code) {
                        toastShort(this@RatingActivity, message)
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        toastShort(this@RatingActivity, message)
                    }
                }
            }
        })
    }

    private fun commit() {
        val content = rating_et.text.toString()
        val number = rating_rtb.rating
        // Text needs at least 5 characters and must not be only whitespace, so "good" (4
        // characters) or five spaces are rejected.
        if (content.isBlank() || content.length < 5) {
            toastShort(this, R.string.review_length_err)
            return
        }
        if (number < 1) {
            toastShort(this, R.string.rating_number_err)
            return
        }

        // Fractional stars are truncated, e.g. 3.5 is sent as 3; id and orderId are always
        // assigned before this listener is attached.
        viewModel.addReviews(id!!, orderId!!, content, number.toInt())
        showLoadingDialog()
    }

    override fun setContentLayout(): Int {
        return R.layout.activity_rating
    }
}
