/*
 * Shows a product's reviews in a paged list with pull-to-refresh and load-more. The product id
 * comes from the intent extras. onRefresh and onLoadMore set page and isRefresh, then ask
 * ProductDetailViewModel for that page. The reviewData observer routes each reply by isRefresh: a
 * refresh replaces dataList, a load-more appends to it, and an error stops the matching indicator.
 */
package cn.welrefen.aoyishihe.ui.product

import android.arch.lifecycle.Observer
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.bean.cloud.ReviewBean
import cn.welrefen.aoyishihe.compat.DimensionCompat
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.ui.product.adapter.ReviewAdapter
import cn.welrefen.aoyishihe.utils.toastShort
import cn.welrefen.aoyishihe.widget.TitleToolbar
import cn.welrefen.aoyishihe.widget.decoration.Decoration
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.common_activity_recycler.*

/**
 * Show all reviews.
 */
class AllReviewActivity : ArchActivity<ProductDetailViewModel>(), OnRefreshLoadMoreListener {

    // Last requested page. onRefresh sets it to 1 and onLoadMore adds one, so a refresh followed
    // by two load-mores requests pages 1, 2 and 3.
    private var page = 0

    private var productId = 0

    private val dataList = ArrayList<ReviewBean.DataBean>()

    private lateinit var adapter: ReviewAdapter

    // Set by whichever of onRefresh or onLoadMore ran last; the observer and handleData use it to
    // choose between replacing and appending.
    private var isRefresh = true

    override fun setContentLayout(): Int {
        return R.layout.common_activity_recycler
    }

    override fun initView() {

        immersiveStyle()

        showToolbar()

        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setTitle(R.string.all_reviews)

        // Without extras the activity stops here: no adapter, no refresh listener, no observer and
        // no request are set up.
        if (intent.extras == null) return

        productId = intent.extras!!.getInt("productId")

        adapter = ReviewAdapter(dataList)
        common_rv.addItemDecoration(
            Decoration(
                ContextCompat.getColor(this, R.color.bg_color),
                DimensionCompat.dp2px(this, 10f),
                true,
                false
            )
        )
        common_rv.layoutManager = LinearLayoutManager(this)
        common_rv.adapter = adapter

        common_refresh.setRefreshHeader(MaterialHeader(this))
        common_refresh.setEnableRefresh(true)
        common_refresh.setEnableLoadMore(true)
        common_refresh.setOnRefreshLoadMoreListener(this)
        // autoRefresh fires onRefresh through the listener set above, and that call makes the
        // first request.
        common_refresh.autoRefresh()

        common_v_empty.setText(R.string.no_reviews)

        viewModel.reviewData.observe(this, Observer {
            if (it == null) {
                throw NullPointerException()
            }
            // Only HttpCode.SUCCESS counts as data; any other code shows the server message as a
            // toast.
            if (it.errorCode == HttpCode.SUCCESS.code) {
                handleData(it)
            } else {
                toastShort(this@AllReviewActivity, it.message)
                // The indicator of the request that failed stops, and a failed page is asked for
                // again by the next load-more.
                if (isRefresh) {
                    common_refresh.finishRefresh(false)
                } else {
                    page--
                    common_refresh.finishLoadMore(false)
                }
            }
        })

    }

    override fun onRefresh(refreshLayout: RefreshLayout) {

        isRefresh = true
        page = 1

        viewModel.getAllReviews(productId, page)

    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {

        isRefresh = false
        // The page is advanced before the reply arrives; a failed load-more rolls it back.
        page++

        viewModel.getAllReviews(productId, page)

    }

    // A reply whose data is null fails the active indicator and changes nothing; on load-more,
    // page is not rolled back here.
    private fun handleData(data: ReviewBean) {

        if (isRefresh) {

            if (data.data == null) {
                common_refresh.finishRefresh(false)
                return
            }
            common_refresh.finishRefresh()
            dataList.clear()
            // An empty first page clears the list and shows the empty view instead.
            if (data.data.isEmpty()) {
                common_v_empty.show()
            } else {
                common_v_empty.hide()
                dataList.addAll(data.data)
            }
            adapter.notifyDataSetChanged()

        } else {

            if (data.data == null) {
                common_refresh.finishLoadMore(false)
                return
            }
            // An empty page ends paging: the footer switches to no-more-data and the list stays as
            // it was.
            if (data.data.isEmpty()) {
                common_refresh.finishLoadMoreWithNoMoreData()
            } else {
                common_refresh.finishLoadMore()
                dataList.addAll(data.data)
                adapter.notifyDataSetChanged()
            }

        }

    }

}
