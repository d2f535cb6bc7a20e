/*
 * Lets the user pick a region in a bottom dialog by drilling down from a RegionBean's countries
 * through nested IRegionEntity child lists. record and selectedList act as paired stacks: after
 * setData, record always holds one more list than selectedList has entries, and back pops both. A
 * tap on a leaf passes the whole chosen path to the listener.
 */
package cn.welrefen.aoyishihe.widget.dialog

import android.content.Context
import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.cloud.RegionBean
import cn.welrefen.aoyishihe.bean.local.IRegionEntity
import cn.welrefen.aoyishihe.ui.address.adapter.RegionAdapter
import cn.welrefen.aoyishihe.widget.dialog.base.AbstractBottomDialog

class RegionDialog(context: Context) : AbstractBottomDialog(context) {

    private val dataList = ArrayList<IRegionEntity>()
    private val currentList = ArrayList<IRegionEntity>()
    /**
     * Stack of the lists shown at each level, top level first; its last entry is the list
     * currently displayed.
     */
    private val record = ArrayList<List<IRegionEntity>>()
    /**
     * Entities tapped to go one level deeper, in order; e.g. a country, then a province.
     */
    private val selectedList = ArrayList<IRegionEntity>()
    private var adapter: RegionAdapter? = null
    private var regionBean: RegionBean? = null

    private var onRegionListener: ((List<IRegionEntity>) -> Unit)? = null

    fun setOnRegionListener(listener: ((List<IRegionEntity>) -> Unit)) {
        this.onRegionListener = listener
    }

    fun setData(regionBean: RegionBean) {
        val tab =findViewById<TabLayout>(R.id.dialog_region_tab)
        tab.isClickable = false

        this.regionBean = regionBean

        dataList.clear()
        dataList.addAll(regionBean.countries)

        currentList.clear()
        currentList.addAll(regionBean.countries)

        record.clear()
        selectedList.clear()
        record.add(regionBean.countries)//记录下初始值

        // The adapter keeps currentList itself, so updateRV must refill that same list in place
        // rather than replace it.
        adapter = RegionAdapter(currentList)
        val rv =findViewById<RecyclerView>(R.id.dialog_region_rv)
        rv.layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.dialog_region_rv).adapter = adapter
        adapter!!.notifyDataSetChanged()

        adapter!!.setOnItemClickListener { _, _, position ->
            val entity = adapter!!.getItem(position) as IRegionEntity
            // An entity with children opens the next level, and one with an empty itemList is the
            // last level. E.g. tapping a country and then a province, both with children, then a
            // city without, gives the listener [country, province, city].
            if (entity.itemList.isNotEmpty()) {
                updateRV(entity.itemList)
                record.add(entity.itemList)
                selectedList.add(entity)
            } else {
                //已经是最后一级
                val names = ArrayList<String>()
                val ids = ArrayList<Int>()
                // Each tab must carry an IRegionEntity tag, or the cast here throws.
                for (i in 0 until findViewById<TabLayout>(R.id.dialog_region_tab).tabCount) {
                    val tab = findViewById<TabLayout>(R.id.dialog_region_tab).getTabAt(i)!!
                    val region = tab.tag!! as IRegionEntity
                    names.add(region.regionName)
                    ids.add(region.regionId)
                }
                names.add(entity.regionName)
                ids.add(entity.regionId)

                val list = ArrayList<IRegionEntity>()
                list.addAll(selectedList)
                list.add(entity)

                onRegionListener?.invoke(list)
                dismiss()
            }
        }

        findViewById<TextView>(R.id.dialog_region_tv_back).setOnClickListener {
            // With only the top level left, or nothing recorded, back closes the dialog instead of
            // popping.
            if (record.isEmpty()) {
                dismiss()
            } else if (record.size > 1) {
                record.removeAt(record.lastIndex)
                selectedList.removeAt(selectedList.lastIndex)
                updateRV(record[record.lastIndex])
            } else {
                dismiss()
            }
        }
    }

    private fun updateRV(data: List<IRegionEntity>) {
        currentList.clear()
        currentList.addAll(data)
        adapter?.notifyDataSetChanged()
    }

    private fun removeRegion() {

    }

    override fun setContentLayout(): Int {
        return R.layout.dialog_region
    }

}
