/*
 * Shows the user's reward points as a counter that animates up to the total, plus a list of reward
 * history entries. initView sets up a RecyclerView over dataList and registers an observer on the
 * view model's myRewardData. It then requests the data and shows a loading dialog. The observer
 * closes that dialog; on a success code it starts the counter animation and refills the list,
 * otherwise it toasts the server message.
 */
package cn.welrefen.aoyishihe.ui.personal

import android.animation.ValueAnimator
import android.arch.lifecycle.Observer
import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.bean.cloud.RewardBean
import cn.welrefen.aoyishihe.compat.DimensionCompat
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.ui.personal.adapter.RewardHistoryAdapter
import cn.welrefen.aoyishihe.ui.personal.vm.MyRewardViewModel
import cn.welrefen.aoyishihe.utils.toastShort
import cn.welrefen.aoyishihe.widget.TitleToolbar
import cn.welrefen.aoyishihe.widget.decoration.Decoration
import kotlinx.android.synthetic.main.activity_my_reward.*

/**
 * 奖励积分 Activity
 */
class MyRewardActivity : ArchActivity<MyRewardViewModel>() {

    private lateinit var adapter: RewardHistoryAdapter
    // Backing list handed to the adapter; each successful result refills it in place instead of
    // replacing it, and the adapter is then notified.
    private val dataList = ArrayList<RewardBean.RewardsBean>()

    override fun initView() {
        immersiveStyle()
        showToolbar()
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setTitle(R.string.rewards)
        adapter = RewardHistoryAdapter(dataList)
        val context: Context = this
        my_reward_rv.layoutManager = LinearLayoutManager(this)
        // Divider between rows in the light line colour, half a dp thick after conversion to
        // pixels.
        my_reward_rv.addItemDecoration(Decoration(ContextCompat.getColor(context, R.color.line_color_light), DimensionCompat.dp2px(context, 0.5f)))
        my_reward_rv.adapter = adapter
        viewModel.myRewardData.observe(this, object : Observer<RewardBean> {
            override fun onChanged(t: RewardBean?) {
                dismissLoadingDialog()
                t!!.apply {
                    if (errorCode == HttpCode.SUCCESS.code) {
                        val animator = ValueAnimator.ofInt(0, reward_total)
                        animator.addUpdateListener {
                            // The text is reward_total scaled by the interpolated fraction rather
                            // than the animator's own int value; e.g. reward_total 200 at fraction
                            // 0.5 shows 100, ending on 200 after one second.
                            findViewById<TextView>(R.id.my_reward_tv_score).text = "${(reward_total * it.animatedFraction).toInt()}"
                        }
                        animator.duration = 1000
                        animator.interpolator = AccelerateDecelerateInterpolator()
                        animator.start()
                        // An exception while refreshing the list is caught and dropped, so the
                        // score animation that has already started is unaffected.
                        try {
                            dataList.clear()
                            dataList.addAll(rewards)
                            adapter.notifyDataSetChanged()
                        } catch (ignore: Exception) {
                        }
                    } else {
                        toastShort(this@MyRewardActivity, message)
                    }
                }
            }
        })
        viewModel.getReward()
        showLoadingDialog()
    }

    override fun setContentLayout(): Int {
        return R.layout.activity_my_reward
    }
}
