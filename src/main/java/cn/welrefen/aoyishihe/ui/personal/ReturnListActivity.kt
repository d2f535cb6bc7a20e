/*
 * Shows a pull-to-refresh list of order returns loaded through ReturnProductViewModel. initView
 * wires the refresh layout, the list and the observer, and then calls autoRefresh to start the
 * first load. Each refresh calls getReturnList, and the observed returnListData either replaces
 * the rows or ends the refresh as failed and shows the server message. Tapping a row's button
 * opens ReturnDetailActivity with that return's id.
 */
package cn.welrefen.aoyishihe.ui.personal

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.bean.cloud.OrderReturnBean
import cn.welrefen.aoyishihe.compat.DimensionCompat
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.ui.personal.adapter.ReturnAdapter
import cn.welrefen.aoyishihe.ui.personal.vm.ReturnProductViewModel
import cn.welrefen.aoyishihe.utils.toastShort
import cn.welrefen.aoyishihe.widget.TitleToolbar
import cn.welrefen.aoyishihe.widget.decoration.Decoration

import com.scwang.smartrefresh.header.MaterialHeader

import kotlinx.android.synthetic.main.common_activity_recycler.*

class ReturnListActivity : ArchActivity<ReturnProductViewModel>() {

    // The adapter holds this same list object, so handleData changes it in place and then
    // notifies; assigning a new list here would leave the adapter showing the old rows.
    private val dataList = arrayListOf<OrderReturnBean.OrderReturnsBean>()

    private lateinit var adapter: ReturnAdapter

    override fun setContentLayout(): Int = R.layout.common_activity_recycler

    override fun initView() {
        immersiveStyle()
        showToolbar()
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setTitle(R.string.my_return)
        common_refresh.setEnableRefresh(true)
        common_refresh.setRefreshHeader(MaterialHeader(this))
        // Each pull asks for the whole list again, and the result arrives later through the
        // returnListData observer.
        common_refresh.setOnRefreshListener {
            refreshData()
        }
        adapter = ReturnAdapter(dataList)
        common_rv.layoutManager = LinearLayoutManager(this)
        common_rv.adapter = adapter
        common_rv.addItemDecoration(Decoration(0,
                DimensionCompat.dp2px(this, 10f),
                true, false))
        // Only item_return_tv_btn reacts, and taps on any other child view are ignored.
        adapter.setOnItemChildClickListener { a, view, position ->
            val item = a.getItem(position) as OrderReturnBean.OrderReturnsBean
            when(view.id) {
                R.id.item_return_tv_btn -> {
                    val bundle = Bundle()
                    // The return is passed to the detail screen under the key "id".
                    bundle.putInt("id", item.return_id)
                    launchActivity(ReturnDetailActivity::class.java, bundle)
                }
                else -> {
                    // do nothing
                }
            }
        }
        viewModel.returnListData.observe(this, Observer {
            // it!! throws if a null value is posted. A non-success errorCode marks the refresh as
            // failed and leaves the current rows as they were.
            if (it!!.errorCode == HttpCode.SUCCESS.code) {
                handleData(it)
            } else {
                common_refresh.finishRefresh(false)
                toastShort(this, it.message)
            }
        })
        common_refresh.autoRefresh()
    }

    private fun refreshData() {
        viewModel.getReturnList()
    }

    // The list is cleared first so that a refresh replaces the rows instead of appending to them.
    // An empty response leaves zero rows and shows the empty view.
    private fun handleData(orderReturnBean: OrderReturnBean) {
        common_refresh.finishRefresh()
        dataList.clear()
        if (orderReturnBean.order_returns.isEmpty()) {
            common_v_empty.show()
        } else {
            common_v_empty.hide()
            dataList.addAll(orderReturnBean.order_returns)
        }
        adapter.notifyDataSetChanged()
    }

}
