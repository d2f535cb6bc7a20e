/*
 * Shows the filter options from the shared ProductListViewModel in a three-column grid and sends
 * the user's choices back to it. Each non-empty list from filterData replaces the contents of
 * filterList, which the adapter was built with and which the span lookup reads by position. The OK
 * and reset buttons both end in handleFilterResult, which turns adapter.checkMap into a string map
 * and posts it. Reset calls adapter.reset() before posting.
 */
package cn.welrefen.aoyishihe.ui.product.fragment

import android.arch.lifecycle.Observer
import android.support.v7.widget.GridLayoutManager
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchFragment
import cn.welrefen.aoyishihe.bean.local.FilterEntity
import cn.welrefen.aoyishihe.compat.DimensionCompat
import cn.welrefen.aoyishihe.ui.product.ProductListViewModel
import cn.welrefen.aoyishihe.ui.product.adapter.FilterAdapter
import cn.welrefen.aoyishihe.widget.decoration.Decoration
import com.chad.library.adapter.base.BaseQuickAdapter
import kotlinx.android.synthetic.main.fragment_filter.*

/**
 * 筛选界面
 */
class FilterFragment : ArchFragment<ProductListViewModel>() {

    /**
     * 适配器和数据
     */
    private lateinit var adapter:FilterAdapter
    // The span lookup indexes this list by adapter position, so it is cleared and refilled in
    // place rather than replaced.
    private val filterList:ArrayList<FilterEntity> = arrayListOf()

    override fun setContentLayout(): Int {
        return R.layout.fragment_filter
    }

    override fun initView() {
        //适配器
        adapter = FilterAdapter(filterList)
        adapter.spanSizeLookup = object :BaseQuickAdapter.SpanSizeLookup(){
            override fun getSpanSize(gridLayoutManager: GridLayoutManager?, position: Int): Int {
                // Assumes each adapter position is a valid index into filterList.
                val entity = filterList[position]
                // 类型 1 的条目占满整行
                return if(entity.itemType == FilterAdapter.parent){
                    // Three spans fill a whole row of the 3-column GridLayoutManager set below, so
                    // a parent item always starts its own row. Other items take one span each,
                    // which puts three on a row.
                    3
                }else{
                    1
                }
            }
        }
        f_filter_rv.layoutManager = GridLayoutManager(context!!,3)
        f_filter_rv.addItemDecoration(Decoration(0,DimensionCompat.dp2px(context!!,10f),true,false))
        f_filter_rv.adapter = adapter
        //按钮
        f_filter_tv_ok.setOnClickListener {
            //筛选结果
            handleFilterResult()
        }
        f_filter_tv_reset.setOnClickListener {
            //重置
            adapter.reset()
            //筛选
            handleFilterResult()
        }

        //筛选数据监听
        viewModel.filterData.observe(this,Observer{
            //处理筛选数据
            if(it!!.isNotEmpty()){
                //筛选数据
                filterList.clear()
                // Only reached for a non-empty list. An empty list leaves the current options on
                // screen, and a null value throws at it!!.
                filterList.addAll(it)
                adapter.notifyDataSetChanged()
            }
        })

    }

    override fun initFragment() {
    }

    /**
     * 筛选结果
     */
    private fun handleFilterResult(){
        val filterMap = HashMap<String,String>()
        val arrayMap = adapter.checkMap
        // Each key's selected values are joined with a trailing "|". For example, values "a" and
        // "b" give "a|b|". A key with a null entry, or with no values, maps to "".
        for(key in arrayMap.keys){
            val array = arrayMap[key]
            if(array!=null){
                val stringBuilder = StringBuilder()
                for(index in 0 until array.size()){
                    stringBuilder.append(array.valueAt(index))
                    stringBuilder.append("|")
                }
                filterMap[key] = stringBuilder.toString()
            }else{
                filterMap[key] = ""
            }
        }
        // The whole map is posted after every press, including keys with empty strings.
        viewModel.postFilterResult(filterMap)
    }
}
