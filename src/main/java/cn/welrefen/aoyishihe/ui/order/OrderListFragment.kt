/*
 * Shows one tab of a paged order list, limited to the order status passed in its arguments, with
 * pull-to-refresh and load-more driving requests through OrderListViewModel. refresh and loadMore
 * set isRefresh and currentPage before asking for a page, and the orderData observer reads
 * isRefresh to decide whether a result replaces orderList or is appended to it. Responses whose
 * params differ from this fragment's status are ignored, so a result requested for another status
 * never touches this list. Confirming or cancelling an order goes through a confirmation popup,
 * and a successful result from this tab reloads the list.
 */
package cn.welrefen.aoyishihe.ui.order

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchFragment
import cn.welrefen.aoyishihe.bean.cloud.BaseBean
import cn.welrefen.aoyishihe.bean.cloud.OrderBean
import cn.welrefen.aoyishihe.compat.DimensionCompat
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.ui.order.adapter.OrderListAdapter
import cn.welrefen.aoyishihe.ui.order.vm.OrderListViewModel
import cn.welrefen.aoyishihe.utils.toastShort
import cn.welrefen.aoyishihe.widget.decoration.Decoration

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.footer.BallPulseFooter

import kotlinx.android.synthetic.main.fragment_order_list.*

class OrderListFragment : ArchFragment<OrderListViewModel>() {
    companion object {
        /**
         * Leaves status null, so filterData keeps every order and requests are made with a null
         * status.
         */
        fun newInstance(): OrderListFragment = OrderListFragment().apply {
            arguments = Bundle()
        }


        /**
         * current names the tab shown first; initView loads at once only when it equals status.
         */
        fun newInstance(status: String, current: String?): OrderListFragment = OrderListFragment().apply {
            arguments = Bundle().apply {
                putString("status", status)
                putString("current", current)
            }
        }
    }

    private lateinit var adapter: OrderListAdapter
    // Written by refresh and loadMore and read by the orderData observer to choose between
    // replacing the list and extending it.
    private var isRefresh = false
    private var status: String? = null
    // The list the adapter holds; it is only changed in place and followed by
    // notifyDataSetChanged, never swapped for a new list.
    private val orderList = arrayListOf<OrderBean.DataBean>()
    private var currentPage = 1
    override fun initFragment() {
    }

    override fun setContentLayout(): Int {
        return R.layout.fragment_order_list
    }

    override fun initView() {
        val current = arguments?.getString("current")
        status = arguments?.getString("status")
        adapter = OrderListAdapter(orderList).apply {
            // Request code 100 lets onActivityResult reload the list when the detail screen
            // finishes with RESULT_OK.
            setOnItemClickListener { adapter, _, position ->
                val item = adapter.getItem(position) as OrderBean.DataBean
                val bundle = Bundle()
                bundle.putInt("id", item.order_id)
                launchActivityForResult(OrderDetailActivity::class.java, bundle, 100)
            }

            setOnItemChildClickListener { adapter, view, position ->
                val item = adapter.getItem(position) as OrderBean.DataBean
                val bundle = Bundle()
                bundle.putInt("id", item.order_id)
                when (view.id) {
                    // Payment runs from the order's detail screen, which holds the pay bar
                    R.id.item_order_btn_pay -> {
                        launchActivityForResult(OrderDetailActivity::class.java, bundle, 100)
                    }
                    R.id.item_order_btn_confirm -> {
                        confirmOrder(item.order_id)
                    }
                    R.id.item_order_btn_cancel -> {
                        cancelOrder(item.order_id)
                    }
                    R.id.item_order_btn_track -> {
                        launchActivity(TrackActivity::class.java, bundle)
                    }
                }
            }
        }
        f_order_rv.layoutManager = LinearLayoutManager(context!!)
        f_order_rv.itemAnimator = DefaultItemAnimator()
        f_order_rv.addItemDecoration(Decoration(ContextCompat.getColor(context!!, R.color.bg_color), DimensionCompat.dp2px(context!!, 10f), true, false))
        f_order_rv.adapter = adapter
        f_order_refresh.setRefreshHeader(MaterialHeader(context!!))
        f_order_refresh.setRefreshFooter(BallPulseFooter(context!!))

        f_order_refresh.setOnRefreshListener { refresh() }

        f_order_refresh.setOnLoadMoreListener { loadMore() }

        // Other tabs wait until they become visible and load through setUserVisibleHint. With the
        // no-argument newInstance both values are null, and null == null also starts a refresh.
        if (current == status){
            f_order_refresh.autoRefresh()
        }
        initData()
    }

    private fun initData() {
        viewModel.orderData.observe(this, Observer {
            it!!
            // Only responses whose params equal this tab's status are handled; any other response
            // falls through both branches and is dropped.
            if (it.errorCode == HttpCode.SUCCESS.code && status == it.params) {
                if (isRefresh) {
                    //如果是刷新数据
                    doneRefresh(it)
                } else {
                    //如果是加载数据
                    doneLoadMore(it)
                }
            } else if (it.errorCode != HttpCode.SUCCESS.code && status == it.params) {
                // On failure the refresh or load-more animation is ended as failed and the server
                // message is shown, leaving orderList unchanged.
                if (isRefresh){
                    f_order_refresh.finishRefresh(false)
                }else{
                    currentPage -= 1
                    f_order_refresh.finishLoadMore(false)
                }
                f_order_refresh.finishRefresh(false)
                toastShort(context!!, it.message)
            }
        })

        // After completing or cancelling an order the list reloads only if the request came from
        // this tab; other tabs just show the message.
        val reload = Observer<BaseBean> {
            dismissLoadingDialog()
            it!!
            if (it.errorCode == HttpCode.SUCCESS.code && status == it.customParams) {
                toastShort(context, it.message)
                f_order_refresh.autoRefresh()
            } else {
                toastShort(context, it.message)
            }
        }
        viewModel.completeData.observe(this, reload)
        viewModel.cancelData.observe(this, reload)
    }

    // This can run before the view exists or after it is gone, so the synthetic view properties
    // are null-checked first.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // A tab already showing its empty view is not reloaded just because it becomes visible
        // again.
        if (f_order_v_empty != null && f_order_v_empty.visibility==View.VISIBLE){
            return
        }
        // Loads on becoming visible only while nothing has been loaded yet.
        if (userVisibleHint && orderList.size==0 && f_order_refresh!=null){
            f_order_refresh.autoRefresh()
        }
    }

    private fun cancelOrder(orderId: Int) {
        XPopup.Builder(context).asConfirm(
            getString(R.string.cancel_order),
            getString(R.string.make_sure_cancel_order),
            getString(R.string.cancel),
            getString(R.string.ok),
            {
                // status is passed along so the reply's customParams can be matched against this
                // tab in the reload observer.
                viewModel.cancelOrder(status, orderId)
                showLoadingDialog()
            },
            {

            }, false
        ).show()
    }

    private fun confirmOrder(orderId: Int) {
        XPopup.Builder(context).asConfirm(
            getString(R.string.complete_order),
            getString(R.string.confirm_complete_order),
            getString(R.string.cancel),
            getString(R.string.ok),
            object : OnConfirmListener {
                override fun onConfirm() {
                    // As in cancelOrder, status travels with the request so only this tab reloads
                    // on success.
                    viewModel.completeOrder(status, orderId)
                    showLoadingDialog()
                }
            },
            {

            }, false
        ).show()
    }

    private fun refresh() {
        isRefresh = true
        // A refresh always restarts at page 1; loadMore advances from the last page asked for, and
        // a failed load steps back so the next one asks for that page again.
        currentPage = 1
        viewModel.getOrderList(status, currentPage)
    }

    private fun loadMore() {
        isRefresh = false
        currentPage += 1
        viewModel.getOrderList(status, currentPage)
    }

    // With a null status every order passes; otherwise only orders whose order_status_code equals
    // status are kept.
    private fun filterData(orderBean: OrderBean): List<OrderBean.DataBean> {
        if (status == null) {
            return orderBean.data
        }
        return orderBean.data.filter {
            it.order_status_code == status
        }
    }

    // A null bean ends the refresh as failed and leaves the current list on screen.
    private fun doneRefresh(orderBean: OrderBean?) {
        if (orderBean != null) {
            f_order_refresh.finishRefresh()
            // Emptiness is judged on this tab's orders, so a page whose orders are all filtered
            // out shows the empty view.
            if (filterData(orderBean).isEmpty()) {
                orderList.clear()
                adapter.notifyDataSetChanged()
                f_order_v_empty.show()
            } else {
                f_order_v_empty.hide()
                orderList.apply {
                    clear()
                    addAll(filterData(orderBean))
                    adapter.notifyDataSetChanged()
                }
            }
        } else {
            f_order_refresh.finishRefresh(false)
        }
    }

    private fun doneLoadMore(orderBean: OrderBean?) {
        if (orderBean != null) {
            // The no-more-data decision uses the unfiltered page size, so a non-empty page whose
            // orders are all filtered out still ends normally and adds nothing.
            if (orderBean.data.size > 0) {
                f_order_refresh.finishLoadMore()
                orderList.addAll(filterData(orderBean))
                adapter.notifyDataSetChanged()
            } else {
                f_order_refresh.finishLoadMoreWithNoMoreData()
            }
        } else {
            f_order_refresh.finishLoadMore(false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 100 is the request code used when a row or its pay button opens OrderDetailActivity.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK){
            f_order_refresh.autoRefresh()
        }
    }
}
