/*
 * Shows a refreshable list of calling-code regions and returns the tapped region's name and code
 * to the caller as an activity result. The adapter wraps the same dataList that the rest of the
 * class edits, so every update clears and refills that list and then calls notifyDataSetChanged.
 * The rows come from the StaticData cache when it has entries, and pull-to-refresh is then
 * disabled. Otherwise onRefresh asks the view model for settings data, and the settingsBaseData
 * observer fills the list.
 */
package cn.welrefen.aoyishihe.ui.account

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.StaticData
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.bean.cloud.SettingsBaseBean
import cn.welrefen.aoyishihe.compat.DimensionCompat
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.ui.account.adapter.SelectRegionAdapter
import cn.welrefen.aoyishihe.ui.account.vm.RegionSelectViewModel
import cn.welrefen.aoyishihe.utils.toastShort
import cn.welrefen.aoyishihe.widget.TitleToolbar
import cn.welrefen.aoyishihe.widget.decoration.Decoration

import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.common_activity_recycler.*

class RegionSelectActivity : ArchActivity<RegionSelectViewModel>(), OnRefreshListener {

    override fun setContentLayout() = R.layout.common_activity_recycler

    private lateinit var adapter: SelectRegionAdapter

    private val dataList = ArrayList<SettingsBaseBean.CallingCodesBean>()

    override fun initView() {
        immersiveStyle()
        showToolbar()
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setTitle(R.string.region)
        // Sets the default result to cancelled, so leaving without a pick reports RESULT_CANCELED;
        // a row click replaces it with RESULT_OK.
        setResult(Activity.RESULT_CANCELED)
        common_refresh.setEnableRefresh(true)
        common_refresh.setOnRefreshListener(this)
        common_refresh.setRefreshHeader(MaterialHeader(this))

        // The adapter holds this same dataList instance, so later clear/addAll calls on it change
        // the rows without building a new adapter.
        adapter = SelectRegionAdapter(dataList)
        common_rv.layoutManager = LinearLayoutManager(this)
        // Draws a light divider line between rows, 0.5dp converted to pixels.
        common_rv.addItemDecoration(
            Decoration(
                ContextCompat.getColor(this, R.color.line_color_light),
                DimensionCompat.dp2px(
                    this, 0.5f
                )
            )
        )
        common_rv.adapter = adapter
        // The position is an index into dataList, and the cast assumes every item is a
        // CallingCodesBean.
        adapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position) as SettingsBaseBean.CallingCodesBean

            val intent = Intent()
            val bundle = Bundle()
            // The caller reads the pick back from the result Intent under the "regionName" and
            // "regionCode" keys.
            bundle.putString("regionName", item.name)
            bundle.putString("regionCode", item.code)
            intent.putExtras(bundle)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        viewModel.settingsBaseData.observe(this, Observer { responseBack ->
            when {
                // A null emission is treated as a fatal error rather than ignored.
                responseBack == null -> throw NullPointerException()
                responseBack.errorCode == HttpCode.SUCCESS.code -> {
                    // On success the list is replaced as a whole, so repeated refreshes never
                    // duplicate entries.
                    common_refresh.finishRefresh()
                    dataList.clear()
                    dataList.addAll(responseBack.calling_codes)
                    adapter.notifyDataSetChanged()
                }
                else -> {
                    // finishRefresh(false) marks the refresh as failed, and the rows already shown
                    // stay as they are.
                    common_refresh.finishRefresh(false)
                    toastShort(this, responseBack.message)
                }
            }
        })

        // Use the cached calling codes when present, otherwise load them
        val callingCodes = StaticData.settingsBaseBean.calling_codes
        if (callingCodes != null && callingCodes.isNotEmpty()) {
            // The cache already supplied the data, so there is nothing to reload and
            // pull-to-refresh is turned off.
            common_refresh.setEnableRefresh(false)
            dataList.clear()
            dataList.addAll(StaticData.settingsBaseBean.calling_codes)
            adapter.notifyDataSetChanged()
        } else {
            // autoRefresh animates the header and fires onRefresh, which starts the request.
            common_refresh.autoRefresh()
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // The response arrives later through settingsBaseData, which initView observes.
        viewModel.getSettingBaseData()
    }
}
