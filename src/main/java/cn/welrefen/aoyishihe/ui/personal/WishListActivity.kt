/*
 * Shows the user's wish list as a single list with pull-to-refresh and opens the product detail
 * screen for a tapped item. Each refresh calls getWishList, and the wishListData observer either
 * hands success to handleData, which replaces the whole list, or ends the refresh as failed and
 * shows the message. The first load is started by autoRefresh once the observer is in place.
 */
package cn.welrefen.aoyishihe.ui.personal

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.bean.cloud.WishListBean
import cn.welrefen.aoyishihe.compat.DimensionCompat
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.ui.personal.adapter.WishListAdapter
import cn.welrefen.aoyishihe.ui.personal.vm.WishListViewModel
import cn.welrefen.aoyishihe.ui.product.ProductDetailActivity
import cn.welrefen.aoyishihe.utils.toastShort
import cn.welrefen.aoyishihe.widget.TitleToolbar
import cn.welrefen.aoyishihe.widget.decoration.Decoration

import com.scwang.smartrefresh.header.MaterialHeader
import kotlinx.android.synthetic.main.common_activity_recycler.*

/**
 * describe:愿望清单
 */
class WishListActivity : ArchActivity<WishListViewModel>() {
    private lateinit var adapter: WishListAdapter
    private val dataList = arrayListOf<WishListBean.DataBean>()

    override fun initView() {
        immersiveStyle()
        showToolbar()
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setTitle(R.string.my_wish_list)

        adapter = WishListAdapter(dataList)
        common_rv.layoutManager = LinearLayoutManager(this)
        common_rv.adapter = adapter
        adapter.setOnItemClickListener { adapter, _, position ->
            val bean = adapter.getItem(position) as WishListBean.DataBean
            val bundle = Bundle()
            // The detail screen reads the product id under the key "productId".
            bundle.putInt("productId", bean.product_id)
            launchActivity(ProductDetailActivity::class.java, bundle)
        }
        common_refresh.setRefreshHeader(MaterialHeader(this))
        common_refresh.setEnableRefresh(true)
        // Load-more is off because getWishList takes no page number, and each response replaces
        // the full list.
        common_refresh.setEnableLoadMore(false)

        // The 10 dp value is converted to pixels for the screen density before it is passed to
        // Decoration.
        common_rv.addItemDecoration(Decoration(0, DimensionCompat.dp2px(this, 10f),true, false))

        common_refresh.setOnRefreshListener {
            //刷新(下拉)
            viewModel.getWishList()
        }

        viewModel.wishListData.observe(this, Observer {
            if (it!!.errorCode == HttpCode.SUCCESS.code) {
                handleData(it)
            } else {
                common_refresh.finishRefresh(false)
                dismissLoadingDialog()
                toastShort(it.message)
            }
        })
        // Fires the refresh listener, so the first load uses the same path as a pull-down.
        common_refresh.autoRefresh()
    }

    private fun handleData(it: WishListBean) {
        common_refresh.finishRefresh()
        // Clearing before the empty check means an empty response also removes rows left from an
        // earlier load.
        dataList.clear()
        if (it.data.isEmpty()) {
            common_v_empty.show()
        } else {
            common_v_empty.hide()
            dataList.addAll(it.data)
        }
        adapter.notifyDataSetChanged()
    }

    override fun setContentLayout(): Int {
        return R.layout.common_activity_recycler
    }
}
