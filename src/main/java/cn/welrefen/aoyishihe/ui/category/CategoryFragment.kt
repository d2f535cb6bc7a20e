/*
 * Shows product categories in a fragment whose content is padded below the status bar. initView
 * currently builds the grouped style: a three-column grid of sections, each top category as a
 * header followed by its children. Pull-to-refresh, and the automatic refresh at start, call the
 * view model, and the observer on categoryData rebuilds the list or ends the refresh with an error
 * toast. Tapping a header or child opens ProductListActivity with that category's id. A second
 * style builds a parent list beside a child grid from the same data.
 */
package cn.welrefen.aoyishihe.ui.category

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchFragment
import cn.welrefen.aoyishihe.bean.cloud.CategoryBean
import cn.welrefen.aoyishihe.bean.local.CategoryChild1
import cn.welrefen.aoyishihe.bean.local.CategoryChild2
import cn.welrefen.aoyishihe.bean.local.CategorySection
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.ui.AbstractActivity
import cn.welrefen.aoyishihe.ui.product.ProductListActivity
import cn.welrefen.aoyishihe.utils.toastShort

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 *Describe:商品分类fragment
 */
class CategoryFragment : ArchFragment<CategoryViewModel>() {
    private lateinit var parentAdapter: CategoryParentAdapter
    /**
     * Backed by childList; the adapter keeps that list instance, so it must be refilled in place,
     * not reassigned.
     */
    private lateinit var childAdapter: CategoryChildAdapter
    private val parentList = ArrayList<CategoryBean.CategoriesBean>()
    /**
     * One child list per parent, in the same order as parentList, so a parent's position indexes
     * its children here.
     */
    private val childIndexList = ArrayList<ArrayList<MultiItemEntity>>()
    private val childList = ArrayList<MultiItemEntity>()

    private lateinit var newAdapter: CategorySectionAdapter
    /**
     * Backing list of newAdapter; headers and child items are interleaved in display order.
     */
    private val newCategoryList = ArrayList<CategorySection>()

    companion object {
        fun newInstance(): CategoryFragment {
            val fragment = CategoryFragment()
            fragment.arguments = Bundle()
            return fragment
        }

        fun newInstance(args: Bundle): CategoryFragment {
            val fragment = CategoryFragment()
            // Copies the caller's mappings into a new Bundle, so later changes to the caller's
            // bundle do not alter these arguments.
            fragment.arguments = Bundle(args)
            return fragment
        }
    }

    override fun setContentLayout(): Int {
        return R.layout.fragment_category
    }

    override fun initView() {
        //通过父容器设置沉浸式状态栏适配
        if (activity is AbstractActivity) {
            // Pushes the content down by the status bar height; this happens only when the host is
            // an AbstractActivity.
            view!!.findViewById<LinearLayoutCompat>(R.id.category_parent)
                .setPadding(0, (activity as AbstractActivity).statusBarHeight, 0, 0)
        }

        style2()
    }

    /**
     * 父子两级列表样式
     */
    private fun style1() {
        //父级rv
        //创建适配器
        parentAdapter = CategoryParentAdapter(parentList)
        // Swaps in the children that handleData stored for the tapped parent.
        parentAdapter.setOnItemClickListener { adapter, view, position ->
            childList.clear()
            childList.addAll(childIndexList[position])
            // Clearing and refilling keeps the list the child adapter already holds, so this
            // notify redraws the new children.
            childAdapter.notifyDataSetChanged()
        }
        //创建RV并绑定适配器
        this.view!!.findViewById<RecyclerView>(R.id.category_parent_rv).layoutManager =
            LinearLayoutManager(context)
        this.view!!.findViewById<RecyclerView>(R.id.category_parent_rv).adapter =
            parentAdapter

        //子级rv
        //创建适配器
        childAdapter = CategoryChildAdapter(childList)
        //创建RV并绑定适配器
        this.view!!.findViewById<RecyclerView>(R.id.category_child_rv).layoutManager =
            GridLayoutManager(context, 3)
        this.view!!.findViewById<RecyclerView>(R.id.category_child_rv).adapter = childAdapter
        //需要将子类的占用动态化，设置spansize的查询
        childAdapter.setSpanSizeLookup { gridLayoutManager, position ->
            val multiItemEntity = childList[position]
            // In the three-column grid a title row spans all 3 columns, while each item takes 1,
            // giving three items per row.
            val SPAN_SIZE_1 = 3
            val SPAN_SIZE_2 = 1
            if (multiItemEntity.itemType == 1) SPAN_SIZE_1 else SPAN_SIZE_2
        }
        //监听点击某一个子项进行二级进行跳转
        childAdapter.setOnItemClickListener { adapter, view, position ->
            val childData = adapter.data[position]
            // Title rows are not clickable targets; only CategoryChild2 items open the product
            // list.
            if (childData is CategoryChild2) {
                val bundle = Bundle()
                bundle.putInt("categoryId", childData.categoryId)
                launchActivity(ProductListActivity::class.java, bundle)
            }
        }
        //请求全部分类
        viewModel.getAllCategory()
        //开启等待对话框
        showLoadingDialog()
        //监听商品分类的返回
        viewModel.categoryData.observe(this, Observer {
            // Only a success code fills the lists; on any other code the server message is toasted
            // and nothing is loaded.
            if (it!!.errorCode == HttpCode.SUCCESS.code) {
                handleData(it)
            } else {
                toastShort(context!!, it.message)
            }
        })
    }

    /**
     * 分组样式，每个标题（HeaderItem）下面跟着其所有子分类
     */
    private fun style2() {
        // Uses a Material-style header for the pull-to-refresh indicator.
        this.view!!.findViewById<SmartRefreshLayout>(R.id.category_refresh)
            .setRefreshHeader(MaterialHeader(context))
        this.view!!.findViewById<SmartRefreshLayout>(R.id.category_refresh)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Only starts the request; the observer below ends the refresh when the result
                    // arrives.
                    viewModel.getAllCategory()
                }
            })
        newAdapter = CategorySectionAdapter(newCategoryList)
        this.view!!.findViewById<RecyclerView>(R.id.category_rv).layoutManager =
            GridLayoutManager(context, 3)
        this.view!!.findViewById<RecyclerView>(R.id.category_rv).adapter = newAdapter
        // Header sections carry the top category's id directly, while item sections wrap a bean in
        // t whose category_id is used.
        newAdapter.setOnItemClickListener { adapter, view, position ->
            val newCategorySection = adapter.getItem(position) as CategorySection
            //若是头部则会解析出对应的一级标签,否则解析出二级标签
            if (newCategorySection.isHeader) {
                val bundle = Bundle()
                bundle.putInt("categoryId", newCategorySection.categoryId)
                launchActivity(ProductListActivity::class.java, bundle)
            } else {
                val ciBean = newCategorySection.t
                val bundle = Bundle()
                bundle.putInt("categoryId", ciBean.category_id)
                launchActivity(ProductListActivity::class.java, bundle)
            }
        }
        //监听商品分类的返回
        viewModel.categoryData.observe(this, Observer {
            // On failure the list is left as it was, the refresh ends and a toast is shown, so
            // stale data stays visible.
            if (it!!.errorCode == HttpCode.SUCCESS.code) {
                // handleNewData ends the refresh itself, marking it failed if categories is null.
                handleNewData(it)
            } else {
                // Passing false ends the refresh as a failure rather than a success.
                this.view!!.findViewById<SmartRefreshLayout>(R.id.category_refresh).finishRefresh(false)
                dismissLoadingDialog()
                toastShort(context!!, it.message)
            }
        })
        // Runs after the observer is attached and triggers onRefresh, which performs the first
        // load.
        this.view!!.findViewById<SmartRefreshLayout>(R.id.category_refresh).autoRefresh()
    }

    override fun initFragment() {
    }

    /**
     * 处理数据
     */
    private fun handleData(bean: CategoryBean) {
        //父级rv数据
        parentList.addAll(bean.categories)
        // parentList is appended to, not cleared, before it is filled.
        parentAdapter.notifyDataSetChanged()
        //子级rv数据，将每个父级点击后的子级数据写入childIndexList
        for (categoriesBean in bean.categories) {
            // This local list shadows the childList field; it collects one parent's entries for
            // childIndexList.
            val childList = ArrayList<MultiItemEntity>()
            // A top category with no children gets a title row and one item for itself, so it can
            // still be opened.
            if (categoriesBean.children.isEmpty()) {
                //标签没有子项目
                childList.add(
                    CategoryChild1(
                        categoriesBean.category_id,
                        categoriesBean.image,
                        categoriesBean.name,
                        categoriesBean.original_image
                    )
                )
                childList.add(
                    CategoryChild2(
                        categoriesBean.category_id,
                        categoriesBean.image,
                        categoriesBean.name,
                        categoriesBean.original_image
                    )
                )
            } else {
                //标签的子项目有子项目 或者 没有
                for (childChildBean in categoriesBean.children) {
                    // A second-level category without children also becomes a title plus an item
                    // for itself.
                    if (childChildBean.children.isEmpty()) {
                        childList.add(
                            CategoryChild1(
                                childChildBean.category_id,
                                childChildBean.image,
                                childChildBean.name,
                                childChildBean.original_image
                            )
                        )
                        childList.add(
                            CategoryChild2(
                                childChildBean.category_id,
                                childChildBean.image,
                                childChildBean.name,
                                childChildBean.original_image
                            )
                        )
                    } else {
                        // A second-level category with children becomes a title followed by one
                        // item per third-level child; for example, top A with leaf child B and
                        // child C holding D and E gives [title B, B, title C, D, E].
                        childList.add(
                            CategoryChild1(
                                childChildBean.category_id,
                                childChildBean.image,
                                childChildBean.name,
                                childChildBean.original_image
                            )
                        )
                        for (childChildChildBean in childChildBean.children) {
                            childList.add(
                                CategoryChild2(
                                    childChildChildBean.category_id,
                                    childChildChildBean.image,
                                    childChildChildBean.name,
                                    childChildChildBean.original_image
                                )
                            )
                        }
                    }

                }
            }
            childIndexList.add(childList)
        }
        // Fills the child grid with the first parent's entries so it is not empty before any
        // parent is tapped.
        this.childList.addAll(childIndexList[0])
        childAdapter.notifyDataSetChanged()
    }

    /**
     * 处理数据
     */
    private fun handleNewData(bean: CategoryBean) {
        // A missing category list ends the refresh as failed and empties the grid.
        if (bean.categories == null) {
            view!!.findViewById<SmartRefreshLayout>(R.id.category_refresh).finishRefresh(false)
            newCategoryList.clear()
        } else {
            view!!.findViewById<SmartRefreshLayout>(R.id.category_refresh).finishRefresh()
            // Clearing first makes every refresh replace the list rather than append to it.
            newCategoryList.clear()
            bean.categories.forEach {
                // Every top category starts with a header section holding its name and id.
                newCategoryList.add(CategorySection(true, it.name, it.category_id))
                if (it.children.isEmpty()) {
                    //标签没有子项目，这里只需要ciBean的category_id
                    it.name = getString(R.string.check_all)
                    newCategoryList.add(CategorySection(it))
                } else {
                    //标签的子项目存在
                    // childBean是一个ciBean
                    it.children.forEach { childBean ->
                        newCategoryList.add(CategorySection(childBean))
                    }
                }
            }

        }
        // Runs in both branches, so the grid is redrawn whether the list was rebuilt or emptied.
        newAdapter.notifyDataSetChanged()
    }

}
