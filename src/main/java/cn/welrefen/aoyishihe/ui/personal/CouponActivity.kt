/*
 * Shows the user's coupons in a pull-to-refresh list. A refresh, started by autoRefresh at the end
 * of initView or by a pull, calls getAllCoupons. The couponData observer ends the refresh and, on
 * success, replaces the contents of dataList, which the adapter shares. Load-more is disabled, so
 * each fetch supplies the whole list.
 */
package cn.welrefen.aoyishihe.ui.personal

import android.arch.lifecycle.Observer
import android.support.v7.widget.LinearLayoutManager
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.bean.cloud.CouponBean
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.ui.personal.adapter.CouponAdapter
import cn.welrefen.aoyishihe.ui.personal.vm.CouponViewModel
import cn.welrefen.aoyishihe.utils.toastShort
import cn.welrefen.aoyishihe.widget.TitleToolbar
import com.scwang.smartrefresh.header.MaterialHeader
import kotlinx.android.synthetic.main.activity_coupon.*

/**
 * 我的优惠券。
 */
class CouponActivity : ArchActivity<CouponViewModel>() {

    // The same list instance is handed to CouponAdapter. It is changed in place and never
    // reassigned, so the adapter sees each change after notifyDataSetChanged.
    private val dataList = mutableListOf<CouponBean.CouponsBean>()

    private lateinit var adapter: CouponAdapter

    override fun initView() {
        immersiveStyle()
        showToolbar()
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setTitle(R.string.my_coupon)
        adapter = CouponAdapter(dataList)
        coupon_rv.layoutManager = LinearLayoutManager(this)
        coupon_rv.adapter = adapter
        coupon_refresh.setRefreshHeader(MaterialHeader(this))
        coupon_refresh.setEnableLoadMore(false)
        coupon_refresh.setEnableHeaderTranslationContent(true)
        coupon_refresh.setOnRefreshListener { viewModel.getAllCoupons() }
        viewModel.couponData.observe(this, Observer<CouponBean> {
            when (it!!.errorCode) {
                HttpCode.SUCCESS.code -> {
                    coupon_refresh.finishRefresh()
                    refreshData(it)
                }
                else -> {
                    // Marks the refresh as failed and leaves the previously shown coupons
                    // untouched.
                    coupon_refresh.finishRefresh(false)
                    toastShort(this, it.message)
                }
            }
        })
        // Runs after the observer is registered, so the first load goes through the same refresh
        // listener and result path as a manual pull.
        coupon_refresh.autoRefresh()
    }

    // Uses clear then addAll, so a second refresh replaces the rows instead of appending
    // duplicates.
    private fun refreshData(data: CouponBean) {
        dataList.clear()
        dataList.addAll(data.coupons)
        adapter.notifyDataSetChanged()
    }

    override fun setContentLayout(): Int {
        return R.layout.activity_coupon
    }
}
