/*
 * Shows reward point history rows, each with the description as its title, the date added and the
 * point count.
 */
package cn.welrefen.aoyishihe.ui.personal.adapter

import android.view.View
import android.widget.TextView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.cloud.RewardBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * [RewardHistoryAdapter]
 * 积分详情
 */
class RewardHistoryAdapter(
    dataList: List<RewardBean.RewardsBean>
) : BaseQuickAdapter<RewardBean.RewardsBean, RewardHistoryAdapter.ViewHolder>(
    R.layout.item_reward_history,
    dataList
) {

    override fun convert(holder: ViewHolder?, item: RewardBean.RewardsBean?) {
        holder!!.tvTitle.setText(item!!.description)
        holder.tvDate.setText(item.date_added)
        // points is turned into text first, so 50 shows as "50". An Int passed to setText would be
        // read as a string resource id.
        holder.tvScore.setText(item.points.toString())
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val tvTitle = itemView.findViewById<TextView>(R.id.item_reward_history_tv_title)!!
        val tvDate = itemView.findViewById<TextView>(R.id.item_reward_history_tv_date)!!
        val tvScore = itemView.findViewById<TextView>(R.id.item_reward_history_tv_score)!!
    }

}
