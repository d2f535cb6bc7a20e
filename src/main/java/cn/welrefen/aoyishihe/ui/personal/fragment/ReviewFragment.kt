package cn.welrefen.aoyishihe.ui.personal.fragment

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchFragment
import cn.welrefen.aoyishihe.bean.cloud.UnreviewedProductBean
import cn.welrefen.aoyishihe.compat.DimensionCompat
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.ui.personal.RatingActivity
import cn.welrefen.aoyishihe.ui.personal.adapter.UnverviewedAdapter
import cn.welrefen.aoyishihe.ui.personal.vm.ReviewViewModel
import cn.welrefen.aoyishihe.utils.toastShort
import cn.welrefen.aoyishihe.widget.EmptyView
import cn.welrefen.aoyishihe.widget.decoration.Decoration

import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * Shows one list of products chosen by the "type" argument, either "reviewed" or "unreviewed".
 * Both view-model streams are observed, and each observer drops results meant for the other type.
 */
class ReviewFragment : ArchFragment<ReviewViewModel>() {
    companion object {
        fun newInstance(type: String): Fragment = ReviewFragment().apply {
            arguments = Bundle().apply {
                putString("type", type)
            }
        }
    }

    private lateinit var adapter: UnverviewedAdapter

    private var type: String? = null
    private val dataList = arrayListOf<UnreviewedProductBean.ProductsBean>()
    override fun setContentLayout(): Int {
        return R.layout.common_activity_recycler
    }

    override fun initView() {
        // Without arguments nothing is set up: no adapter, no refresh listener and no observers,
        // so the list stays empty.
        arguments?.let {
            type = arguments!!.getString("type")
            // Only "reviewed" hides the rating button; any other type value shows it.
            adapter = UnverviewedAdapter(dataList, type == "reviewed")
            view!!.findViewById<RecyclerView>(R.id.common_rv).layoutManager =
                LinearLayoutManager(context)
            view!!.findViewById<RecyclerView>(R.id.common_rv).adapter = adapter
            view!!.findViewById<RecyclerView>(R.id.common_rv).addItemDecoration(
                Decoration(
                    0,
                    DimensionCompat.dp2px(context!!, 10f),
                    isHorizontal = true,
                    isHasHeader = false
                )
            )
            adapter.setOnItemChildClickListener { adapter, view, position ->
                val item = adapter.getItem(position) as UnreviewedProductBean.ProductsBean
                when {
                    view.id == R.id.item_unreviewed_btn -> {
                        val bundle = Bundle().apply {
                            putInt("id", item.product_id)
                            putInt("orderId", item.order_product_id)
                        }
                        // Request code 100 must match the check in onActivityResult, which
                        // refreshes once the rating is saved.
                        launchActivityForResult(RatingActivity::class.java, bundle, 100)
                    }
                }
            }
            view!!.findViewById<SmartRefreshLayout>(R.id.common_refresh)
                .setRefreshHeader(MaterialHeader(context))
            view!!.findViewById<SmartRefreshLayout>(R.id.common_refresh)
                .setEnableRefresh(true)
            view!!.findViewById<SmartRefreshLayout>(R.id.common_refresh)
                .setOnRefreshListener {
                    refreshData()
                }
            viewModel.unreviewdData.observe(this, Observer { bean ->
                if (type != "unreviewed") return@Observer
                if (bean!!.errorCode == HttpCode.SUCCESS.code) {
                    handleData(bean)
                } else {
                    view!!.findViewById<SmartRefreshLayout>(R.id.common_refresh).finishRefresh(false)
                    toastShort(context, bean.message)
                }
            })
            viewModel.reviewedData.observe(this, Observer { bean ->
                if (type != "reviewed") return@Observer
                if (bean!!.errorCode == HttpCode.SUCCESS.code) {
                    handleData(bean)
                } else {
                    view!!.findViewById<SmartRefreshLayout>(R.id.common_refresh).finishRefresh(false)
                    toastShort(context, bean.message)
                }
            })
            // Runs the first load through the refresh listener, so the spinner and the request
            // always start together.
            view!!.findViewById<SmartRefreshLayout>(R.id.common_refresh).autoRefresh()
        }


    }

    override fun initFragment() {
    }

    private fun refreshData() {
        viewModel.getReviewProduct(type!!)
    }

    /**
     * Called only on success; on an error the observer stops the spinner and the old rows stay in
     * place.
     */
    private fun handleData(bean: UnreviewedProductBean) {
        view!!.findViewById<SmartRefreshLayout>(R.id.common_refresh).finishRefresh()
        // The list is cleared before the empty check, so an empty result removes stale rows as
        // well as showing the empty view.
        dataList.clear()
        if (bean.products.isEmpty()) {
            view!!.findViewById<EmptyView>(R.id.common_v_empty).show()
        } else {
            view!!.findViewById<EmptyView>(R.id.common_v_empty).hide()
            dataList.addAll(bean.products)
        }
        adapter.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            100 -> {
                // A cancelled rating returns without RESULT_OK and leaves the list as it is.
                if (resultCode == Activity.RESULT_OK){
                    view!!.findViewById<SmartRefreshLayout>(R.id.common_refresh).autoRefresh()
                }
            }
        }
    }
}
