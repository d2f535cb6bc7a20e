/*
 * Shows a two-column, paged product grid that can be searched, sorted and filtered. initView reads
 * the starting query from the intent extras and wires the sort headers, the grid, the
 * pull-to-refresh layout, the search bar and the filter drawer. refreshData and loadMoreData pass
 * the current query fields and currentPage to the view model. The productListData observer hands
 * successful responses to handleData, which replaces or appends productList according to
 * isRefresh. handleSort and the drawer's filterResult change the query fields and then call
 * autoRefresh, which reaches refreshData through the refresh listener.
 */
package cn.welrefen.aoyishihe.ui.product

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutCompat
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.bean.cloud.ProductListBean
import cn.welrefen.aoyishihe.compat.DimensionCompat
import cn.welrefen.aoyishihe.enums.FilterType
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.ui.product.adapter.ProductListAdapter
import cn.welrefen.aoyishihe.ui.product.fragment.FilterFragment
import cn.welrefen.aoyishihe.utils.toastShort
import cn.welrefen.aoyishihe.widget.decoration.GridDecoration
import com.scwang.smartrefresh.header.MaterialHeader
import kotlinx.android.synthetic.main.activity_product_list.*

class ProductListActivity : ArchActivity<ProductListViewModel>() {

    // Supplies the layout resource that the base activity inflates.
    @LayoutRes
    override fun setContentLayout() = R.layout.activity_product_list
    // The adapter holds productList itself, so the grid changes only when productList is changed
    // and a notify call follows.
    private lateinit var adapter: ProductListAdapter
    //关键字
    private var keyword: String? = null
    //分类Id
    private var categoryId: Int? = null
    //卖家Id
    private var sellerId: Int? = null
    //最低
    private var minPrice: Double? = null
    //最高
    private var maxPrice: Double? = null
    // These four drawer filter values are overwritten whenever filterResult emits; manufacturer
    // may also arrive as an intent extra.
    private var manufacturer: String? = null
    private var attribute: String? = null
    private var option: String? = null
    private var variant: String? = null
    //库存状态
    private var stockStatus: String? = null
    //排序类型
    private var sort: String = "sort_order"
    //升序，降序
    private var order: String = "desc"
    //默认排序
    private var normalSort: Boolean = false
    //销售排序
    private var saleSort: Boolean = false
    //价格排序
    private var priceSort: Boolean = false
    //评分排序
    private var ratingSort: Boolean = false
    //浏览排序
    private var viewedSort: Boolean = false

    // This is the backing list that the adapter shares, and handleData is the only code that
    // changes it.
    private val productList = arrayListOf<ProductListBean.DataBean>()
    // Pages are 1-based: a refresh resets the page to 1 and each load-more adds one.
    private var currentPage: Int = 1
    // Tells the observer whether the response in flight should replace the list or append to it.
    private var isRefresh: Boolean = true
    // Filter options are built once, from the first successful response that carries filters.
    private var isFirstRefresh: Boolean = true
    // This instance is placed in the drawer's container during initView.
    private val filterFragment: FilterFragment = FilterFragment()

    override fun initView() {
        immersiveStyle()
        keyword = intent?.extras?.getString("keyword")
        // Bundle.getInt returns 0 for a missing key, so categoryId and sellerId are null only when
        // there are no extras at all; otherwise they are 0.
        categoryId = intent?.extras?.getInt("categoryId")
        sellerId = intent?.extras?.getInt("sellerId")
        manufacturer = intent?.extras?.getString("manufacturer")
        // Each of the five headers passes its own view id, and handleSort compares that id against
        // each header.
        product_list_ll_sort_synthesis.setOnClickListener {
            handleSort(it.id)
        }
        product_list_ll_sort_sales.setOnClickListener {
            handleSort(it.id)
        }
        product_list_ll_sort_price.setOnClickListener {
            handleSort(it.id)
        }
        product_list_ll_sort_rating.setOnClickListener {
            handleSort(it.id)
        }
        product_list_ll_sort_viewed.setOnClickListener {
            handleSort(it.id)
        }
        //------------recycler------------
        adapter = ProductListAdapter(productList)
        product_list_rv.layoutManager = GridLayoutManager(this, 2)
        product_list_rv.adapter = adapter
        // The item spacing is 5dp, converted to pixels for the current screen density.
        product_list_rv.addItemDecoration(GridDecoration(DimensionCompat.dp2px(this,5F)))
        // A tap opens the detail screen with the tapped item's product_id under the "productId"
        // key.
        adapter.setOnItemClickListener { adapter, view, position ->
            val data = adapter.data[position] as ProductListBean.DataBean
            val bundle = Bundle()
            bundle.putInt("productId", data.product_id)
            launchActivity(ProductDetailActivity::class.java, bundle)
        }
        //------------recycler------------
        product_list_refresh.setRefreshHeader(MaterialHeader(this))
        product_list_refresh.setEnableHeaderTranslationContent(true)
        // A pull-down runs refreshData, which always restarts at page 1.
        product_list_refresh.setOnRefreshListener {
            refreshData()
        }
        product_list_refresh.setOnLoadMoreListener {
            loadMoreData()
        }
        //------------empty------------
        product_list_v_empty.setText(R.string.product_list_empty)
        //------------search_toolbar------------
        if (!keyword.isNullOrBlank()) {
            // Prefills the search box so that the keyword the screen was opened with is visible.
            product_list_v_search.editText.setText(keyword)
        }
        product_list_v_search.setNavigationOnClickListener { finish() }
        // Pressing the search key replaces keyword with the typed text and refreshes. An empty
        // text sends the request down the non-keyword branch instead.
        product_list_v_search.editText.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard()
                keyword = v.text.toString()
                product_list_refresh.autoRefresh()
            }
            // Returning false leaves the editor action unconsumed, so the default handling still
            // runs.
            return@setOnEditorActionListener false
        }
        product_list_v_search.setMenuIcon(R.drawable.ic_filter)
        product_list_v_search.setMenuOnClickListener {
            product_list_drawer.openDrawer(GravityCompat.END)
        }
        supportFragmentManager.beginTransaction().replace(R.id.product_list_fl_filter, filterFragment).commit()
        // The drawer is locked closed, so a swipe does not open it; the menu icon opens it from
        // code.
        product_list_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        product_list_refresh.autoRefresh()
        // This sets sort to sort_order. If the synthesis arrow is hidden, it only shows the arrow
        // and leaves order at its initial "desc".
        handleSort(product_list_ll_sort_synthesis.id)
        initData()
    }

    private fun initData() {
        viewModel.productListData.observe(this, Observer {
            // The value is assumed to be non-null.
            if (it!!.errorCode == HttpCode.SUCCESS.code) {
                handleData(it)
                if (isFirstRefresh && it.filters != null) {
                    // viewModel.createFilter builds the filter options from this response's
                    // filters; once the flag is cleared, later responses never rebuild them.
                    viewModel.createFilter(it.filters)
                    isFirstRefresh = false
                }
            } else {
                dismissLoadingDialog()
                toastShort(this, it.message)
                // isRefresh picks which footer or header to stop, so it has to match the request
                // that is still in flight. A failed next page is asked for again by the next load.
                if (isRefresh) {
                    product_list_refresh.finishRefresh(false)
                } else {
                    currentPage -= 1
                    product_list_refresh.finishLoadMore(false)
                }
            }

        })

        // The result is a map keyed by FilterType names. A missing key, or a null map, sets that
        // filter to null, which removes it from the next request.
        viewModel.filterResult.observe(this, Observer { result ->
            manufacturer = result?.get(FilterType.MANUFACTURER.name)
            attribute = result?.get(FilterType.ATTRIBUTE.name)
            option = result?.get(FilterType.OPTION.name)
            variant = result?.get(FilterType.VARIANT.name)
            product_list_drawer.closeDrawers()
            product_list_refresh.autoRefresh()
        })
    }

    // Back closes an open filter drawer first and otherwise finishes. Only ACTION_DOWN of the back
    // key is consumed here.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event!!.action == KeyEvent.ACTION_DOWN) {
                if (product_list_drawer.isDrawerOpen(GravityCompat.END)) {
                    product_list_drawer.closeDrawers()
                } else {
                    finish()
                }
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    //刷新
    private fun refreshData() {
        showLoadingDialog()
        currentPage = 1
        isRefresh = true
        // A keyword search sends only the keyword, sort, order and page, so the category, seller,
        // price, stock and drawer filters do not apply to it.
        if (keyword.isNullOrBlank()) {
            viewModel.getProductList(categoryId, sellerId, minPrice, maxPrice, stockStatus,
                    manufacturer, attribute, option, variant, sort, order, currentPage)
        } else {
            viewModel.getProductListKeyword(keyword!!, sort, order, currentPage)
        }
    }

    //加载
    private fun loadMoreData() {
        showLoadingDialog()
        // The page number goes up before the response arrives and is lowered again on failure. For
        // example, if page 3 fails, the next load asks for page 3 again.
        currentPage += 1
        isRefresh = false
        if (keyword.isNullOrBlank()) {
            viewModel.getProductList(categoryId, sellerId, minPrice, maxPrice, stockStatus,
                    manufacturer, attribute, option, variant, sort, order, currentPage)
        } else {
            viewModel.getProductListKeyword(keyword!!, sort, order, currentPage)
        }
    }

    // An empty refresh clears the grid and shows the empty view. A non-empty refresh replaces the
    // whole list. An empty page during load-more marks that there is no more data, which stops
    // further loads until the next refresh.
    private fun handleData(it: ProductListBean) {
        if (isRefresh) {
            if (it.data.size == 0) {
                productList.clear()
                adapter.notifyDataSetChanged()
                product_list_refresh.finishRefresh()
                product_list_v_empty.show()
                product_list_rv.visibility = View.GONE
            } else {
                product_list_v_empty.hide()
                product_list_rv.visibility = View.VISIBLE
                product_list_refresh.finishRefresh()
                productList.clear()
                productList.addAll(it.data)
                adapter.notifyDataSetChanged()
            }
        } else {
            if (it.data.size == 0) {
                product_list_refresh.finishLoadMoreWithNoMoreData()
            } else {
                product_list_refresh.finishLoadMore()
                // This notifies only the appended range. For example, with 20 items and a page of
                // 10, start is 20 and positions 20 to 29 are inserted.
                val start = productList.size
                productList.addAll(it.data)
                adapter.notifyItemRangeInserted(start, it.data.size)
            }
        }
        dismissLoadingDialog()
    }

    // Walks each LinearLayoutCompat header and each of its ImageView arrows. On the clicked
    // header, the first tap only shows its arrow and sets sort; a tap while the arrow is shown
    // flips that header's flag, sets order and rotates the arrow 180°. Example: tapping price
    // twice gives sort=price with the old order, then priceSort becomes true and order becomes
    // "asc".
    private fun handleSort(viewId: Int) {
        (0 until product_list_ll_sort.childCount).map { index ->
            val header = product_list_ll_sort.getChildAt(index)
            if (header is LinearLayoutCompat) {
                (0 until header.childCount).map { childIndex ->
                    val child = header.getChildAt(childIndex)
                    if (child is ImageView) {
                        if (header.id == viewId) {//点击的是自己
                            // The arrow's visibility is what tells a first tap, which selects the
                            // field, from a repeat tap, which flips the direction.
                            val arrowShown = child.visibility == View.VISIBLE
                            when (viewId) {
                                R.id.product_list_ll_sort_synthesis -> {
                                    sort = "sort_order"
                                    if (arrowShown) {
                                        normalSort = !normalSort
                                        order = if (normalSort) "asc" else "desc"
                                        child.animate().rotationXBy(180F).start()
                                    } else {
                                        child.visibility = View.VISIBLE
                                    }
                                }
                                R.id.product_list_ll_sort_sales -> {
                                    sort = "sales"
                                    if (arrowShown) {
                                        saleSort = !saleSort
                                        order = if (saleSort) "asc" else "desc"
                                        child.animate().rotationXBy(180F).start()
                                    } else {
                                        child.visibility = View.VISIBLE
                                    }
                                }
                                R.id.product_list_ll_sort_price -> {
                                    sort = "price"
                                    if (arrowShown) {
                                        priceSort = !priceSort
                                        order = if (priceSort) "asc" else "desc"
                                        child.animate().rotationXBy(180F).start()
                                    } else {
                                        child.visibility = View.VISIBLE
                                    }
                                }
                                R.id.product_list_ll_sort_rating -> {
                                    sort = "rating"
                                    if (arrowShown) {
                                        ratingSort = !ratingSort
                                        order = if (ratingSort) "asc" else "desc"
                                        child.animate().rotationXBy(180F).start()
                                    } else {
                                        child.visibility = View.VISIBLE
                                    }
                                }
                                R.id.product_list_ll_sort_viewed -> {
                                    sort = "viewed"
                                    if (arrowShown) {
                                        viewedSort = !viewedSort
                                        order = if (viewedSort) "asc" else "desc"
                                        child.animate().rotationXBy(180F).start()
                                    } else {
                                        child.visibility = View.VISIBLE
                                    }
                                }
                            }
                        } else {//隐藏其他的指示器
                            // The flags and rotations of the other headers are kept while their
                            // arrows are hidden. Returning to such a header therefore keeps the
                            // order left by the previous field until the header is tapped again.
                            child.visibility = View.GONE
                        }
                    }
                }
            }
        }
        // Every call ends with a refresh, so the new sort field or order reloads from page 1.
        product_list_refresh.autoRefresh()
    }
}
