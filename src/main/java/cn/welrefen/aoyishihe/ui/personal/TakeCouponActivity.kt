/*
 * Shows a paged, pull-to-refresh list of coupons and lets the user claim one after confirming in a
 * popup. Pulling down or up sets isRefresh and currentPage, asks the view model for a page and
 * shows a loading dialog. The takeData observer then passes success to handleData, which replaces
 * the list on refresh or appends to it on load-more. A successful claim, seen on resultData,
 * starts a refresh so the list reloads from page 1. isRefresh must be set before each request,
 * because the observer reads it to choose which animation to finish.
 */
package cn.welrefen.aoyishihe.ui.personal

import android.arch.lifecycle.Observer
import android.support.v7.widget.LinearLayoutManager

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.bean.cloud.CouponBean
import cn.welrefen.aoyishihe.bean.cloud.TakeCouponBean
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.ui.personal.adapter.CouponAdapter
import cn.welrefen.aoyishihe.ui.personal.vm.TakeCouponViewModel
import cn.welrefen.aoyishihe.utils.toastShort
import cn.welrefen.aoyishihe.widget.TitleToolbar

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.scwang.smartrefresh.header.MaterialHeader
import kotlinx.android.synthetic.main.common_activity_recycler.*

/**
 * describe:领取优惠券页面
 */
class TakeCouponActivity : ArchActivity<TakeCouponViewModel>() {
    private lateinit var adapter: CouponAdapter
    private val dataList = arrayListOf<CouponBean.CouponsBean>()
    // Written by refreshData or loadMoreData before each request and read when the response
    // arrives, to choose between replacing and appending.
    private var isRefresh = true
    // Page number of the last request; starts at 1 and goes back to 1 on every refresh.
    private var currentPage = 1

    override fun initView() {
        immersiveStyle()
        showToolbar()
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setTitle(R.string.coupon)
        adapter = CouponAdapter(dataList)
        common_rv.layoutManager = LinearLayoutManager(this)
        common_rv.adapter = adapter
        // Tapping a row opens the claim confirmation rather than a detail screen.
        adapter.setOnItemClickListener { adapter, _, position ->
            val bean = adapter.getItem(position) as CouponBean.CouponsBean
            takeCoupon(bean)
        }

        common_refresh.setEnableRefresh(true)
        common_refresh.setEnableLoadMore(true)
        common_refresh.setRefreshHeader(MaterialHeader(this))
        common_refresh.setOnRefreshListener {
            //刷新(下拉)
            refreshData()
        }
        common_refresh.setOnLoadMoreListener {
            //加载更多(上拉加载)
            loadMoreData()
        }
        // autoRefresh plays the header animation and fires the refresh listener, so the first page
        // is loaded through refreshData.
        common_refresh.autoRefresh()

        viewModel.takeData.observe(this, Observer {
            if (it!!.errorCode == HttpCode.SUCCESS.code) {
                handleData(it)
            } else {
                dismissLoadingDialog()
                // On failure the matching animation is stopped with false so the user can pull
                // again; a failed page is taken back, so the next pull asks for it again.
                if (isRefresh) {
                    common_refresh.finishRefresh(false)
                } else {
                    currentPage--
                    common_refresh.finishLoadMore(false)
                }
            }
        })

        viewModel.resultData.observe(this, Observer {
            dismissLoadingDialog()
            if (it!!.errorCode == HttpCode.SUCCESS.code) {
                toastShort(it.message)
                // After a successful claim the whole list reloads from page 1, so rows added by
                // paging are dropped.
                common_refresh.autoRefresh()
            } else {
                toastShort(it.message)
            }
        })
    }

    private fun refreshData(){
        isRefresh = true
        currentPage = 1
        viewModel.getAllCoupons(currentPage)
        showLoadingDialog()
    }

    private fun loadMoreData(){
        isRefresh = false
        // For example, after a refresh currentPage is 1, so the first pull-up asks for page 2; if
        // that fails it goes back to 1.
        currentPage++
        viewModel.getAllCoupons(currentPage)
        showLoadingDialog()
    }

    private fun handleData(it: TakeCouponBean) {
        dismissLoadingDialog()
        if (isRefresh) {
            common_refresh.finishRefresh()
            if (it.data.isEmpty()) {
                common_v_empty.show()
                // An empty first page still clears the earlier rows, so stale coupons are not
                // shown under the empty view.
                dataList.clear()
            } else {
                common_v_empty.hide()
                dataList.clear()
                dataList.addAll(it.data)
            }
            adapter.notifyDataSetChanged()
        } else {
            if (it.data.isEmpty()) {
                // An empty page during load-more ends paging, and the footer then shows that no
                // more data is available.
                common_refresh.finishLoadMoreWithNoMoreData()
            } else {
                common_refresh.finishLoadMore()
                dataList.addAll(it.data)
            }
            adapter.notifyDataSetChanged()
        }
    }

    private fun takeCoupon(bean: CouponBean.CouponsBean) {
        XPopup.Builder(this)
            .asConfirm(
                getString(R.string.coupon),
                getString(R.string.confirm_take_coupon),
                OnConfirmListener {
                    // The claim request goes out only once the user confirms, and its result comes
                    // back through resultData.
                    viewModel.takeCoupon(bean.coupon_id)
                    showLoadingDialog()
                }).show()
    }

    override fun setContentLayout(): Int {
        return R.layout.common_activity_recycler
    }
}
