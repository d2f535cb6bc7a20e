/*
 * Lists the return reasons fetched through ApplyReturnViewModel and hands the one tapped back to
 * the caller. Opening the screen starts a refresh, the refresh asks the view model for reasons,
 * and the reasonData observer replaces dataList on success or ends the refresh as failed and shows
 * the server message. Tapping a row finishes with RESULT_OK and the chosen reason as JSON under
 * the "result" extra.
 */
package cn.welrefen.aoyishihe.ui.order

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.bean.cloud.ReturnReasonBean
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.ui.order.adapter.ReasonAdapter
import cn.welrefen.aoyishihe.ui.order.vm.ApplyReturnViewModel
import cn.welrefen.aoyishihe.utils.toastShort
import cn.welrefen.aoyishihe.widget.TitleToolbar

import com.google.gson.Gson
import com.scwang.smartrefresh.header.MaterialHeader

import kotlinx.android.synthetic.main.common_activity_recycler.*

class ReturnReasonActivity : ArchActivity<ApplyReturnViewModel>() {
    // The list ReasonAdapter holds; it is changed in place only.
    private val dataList = arrayListOf<ReturnReasonBean.ReasonsBean>()
    private lateinit var adapter: ReasonAdapter
    override fun setContentLayout(): Int {
        return R.layout.common_activity_recycler
    }

    override fun initView() {
        immersiveStyle()
        showToolbar()
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setTitle(R.string.return_reason)
        adapter = ReasonAdapter(dataList)
        common_rv.layoutManager = LinearLayoutManager(this)
        common_rv.adapter = adapter
        adapter.setOnItemClickListener { adapter, _, position ->
            val bean = adapter.getItem(position) as ReturnReasonBean.ReasonsBean
            val intent =Intent()
            val bundle =Bundle()
            // The caller has to parse this JSON back into ReturnReasonBean.ReasonsBean with Gson
            // to read the chosen reason.
            bundle.putString("result",Gson().toJson(bean))
            intent.putExtras(bundle)
            setResult(Activity.RESULT_OK,intent)
            finish()
        }

        common_refresh.setEnableRefresh(true)
        common_refresh.setRefreshHeader(MaterialHeader(this))
        common_refresh.setOnRefreshListener { refreshData() }
        // autoRefresh runs the refresh listener, so the first load also goes through refreshData.
        common_refresh.autoRefresh()

        viewModel.reasonData.observe(this, Observer {
            it!!
            if (it.errorCode==HttpCode.SUCCESS.code){
                common_refresh.finishRefresh()
                handelData(it)
            }else{
                common_refresh.finishRefresh(false)
                toastShort(this@ReturnReasonActivity,it.message)
            }
        })
    }

    private fun refreshData() {
        viewModel.getReason()
    }

    // Replaces the whole list with the reasons from the response; there is no paging here.
    private fun handelData(bean: ReturnReasonBean) {
        dataList.apply {
            clear()
            addAll(bean.reasons)
            adapter.notifyDataSetChanged()
        }
    }
}
