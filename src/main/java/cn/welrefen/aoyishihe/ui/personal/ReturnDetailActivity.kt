/*
 * Shows the details of one return request whose id comes from the launching intent. initView
 * requests the detail from the view model behind a loading dialog. The returnDetailData observer
 * closes the dialog and either passes the bean to handleData or toasts the server message.
 * handleData fills the labelled text fields, then either shows a no-history notice or lists the
 * history entries in a RecyclerView.
 */
package cn.welrefen.aoyishihe.ui.personal

import android.arch.lifecycle.Observer
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.bean.cloud.OrderReturnDetailBean
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.ui.personal.adapter.ReturnHistoryAdapter
import cn.welrefen.aoyishihe.ui.personal.vm.ReturnProductViewModel
import cn.welrefen.aoyishihe.utils.toastShort
import cn.welrefen.aoyishihe.widget.TitleToolbar
import kotlinx.android.synthetic.main.activity_return_detail.*

/**
 * 退换货详情页面
 */
class ReturnDetailActivity : ArchActivity<ReturnProductViewModel>() {

    private lateinit var adapter: ReturnHistoryAdapter
    private val historyList = ArrayList<OrderReturnDetailBean.HistoriesBean>()

    override fun initView() {
        immersiveStyle()
        showToolbar()
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setTitle(R.string.view_progress)
        // With no extras, no request is made and the fields keep their layout defaults.
        if (intent.extras == null) {
            return
        }
        val id: Int = intent.extras!!.getInt("id")
        // 获取退货详情
        viewModel.getReturnDetail(id)
        showLoadingDialog()

        // 退货详情
        viewModel.returnDetailData.observe(this, object : Observer<OrderReturnDetailBean> {

            override fun onChanged(t: OrderReturnDetailBean?) {
                dismissLoadingDialog()
                t!!.apply {
                    if (errorCode == HttpCode.SUCCESS.code) {
                        handleData(this)
                    } else {
                        toastShort(this@ReturnDetailActivity, message)
                    }
                }
            }
        })
    }

    private fun handleData(bean: OrderReturnDetailBean) {
        // Each field is a localized label followed directly by the value, with no separator added
        // here.
        return_detail_tv_id.text = """${getString(R.string.server_id)}${bean.return_id}"""
        return_detail_tv_status.text = """${getString(R.string.status)}${bean.status_name}"""
        return_detail_tv_name.text = bean.product
        return_detail_tv_order_id.text = """${getString(R.string.order_id)}${bean.order_id}"""
        // The order-time string is a format pattern that takes date_ordered as its argument.
        return_detail_tv_order_date.text = String.format(getString(R.string.order_time), bean.date_ordered)
        // First and last names are joined with no space between them.
        return_detail_tv_contact.text = """${getString(R.string.contact)}${bean.firstname}${bean.lastname}"""
        return_detail_tv_reason.text = """${getString(R.string.label_return_reason)}${bean.reason_name}"""
        return_detail_tv_review_date.text = """${getString(R.string.label_apply_date)}${bean.date_added}"""
        // A null or blank action shows the no-data text instead.
        if (bean.action.isNullOrBlank()) {
            return_detail_tv_desc.setText(R.string.no_data)
        } else {
            return_detail_tv_desc.text = bean.action
        }
        if (bean.histories.isEmpty()) {
            return_detail_tv_no_history.visibility = View.VISIBLE
        } else {
            // The adapter and layout manager are created only when there is history; with none,
            // the RecyclerView gets no adapter and only the notice is shown.
            historyList.addAll(bean.histories)
            adapter = ReturnHistoryAdapter(historyList)
            return_detail_rv.adapter = adapter
            return_detail_rv.layoutManager = LinearLayoutManager(this)
        }
    }

    override fun setContentLayout(): Int {
        return R.layout.activity_return_detail
    }
}
