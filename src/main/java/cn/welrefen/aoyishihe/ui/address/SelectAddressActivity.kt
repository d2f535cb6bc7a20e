/*
 * Shows the user's delivery addresses in a pull-to-refresh list and lets them pick one for
 * checkout. A refresh calls getAddressList on the view model, and the addressListData observer
 * then refills the list and ends the refresh. A refresh starts automatically at the end of
 * initView and again whenever the edit screen returns RESULT_OK. Tapping an item's check view
 * sends updateCheckout and shows a loading dialog. The checkoutData observer then closes the
 * dialog and, on success, returns the response as JSON to the caller.
 */
package cn.welrefen.aoyishihe.ui.address

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.bean.cloud.AddressBean
import cn.welrefen.aoyishihe.compat.DimensionCompat
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.ui.address.adapter.SelectAddressAdapter
import cn.welrefen.aoyishihe.utils.toastShort
import cn.welrefen.aoyishihe.widget.EmptyView
import cn.welrefen.aoyishihe.widget.TitleToolbar
import cn.welrefen.aoyishihe.widget.decoration.Decoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.util.ArrayList

/**
 * 选择收货地址
 */
class SelectAddressActivity : ArchActivity<AddressViewModel>() {

    private lateinit var adapter: SelectAddressAdapter

    private var isRefresh = true

    /**
     * Backing list given to the adapter at construction; handleData clears and refills it in place
     * and then notifies the adapter.
     */
    private val addressList = ArrayList<AddressBean.AddressesBean>()

    override fun setContentLayout(): Int {
        return R.layout.common_activity_recycler
    }

    override fun initView() {
        immersiveStyle()
        showToolbar()
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setTitle(R.string.address_manage)
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setMenuText(R.string.add)
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setMenuOnClickListener {
            // Request code 100 is shared with the edit action, so onActivityResult reloads the
            // list after either screen returns.
            launchActivityForResult(AddressEditActivity::class.java, 100)
        }

        // Without extras, setup stops here: the refresh listener, list, adapter and observers are
        // never set up and no load starts.
        if (getIntent().extras == null) return
        // getInt yields 0 when the key is absent, so the id passed to setDefaultCheck is 0 in that
        // case.
        val addressId = getIntent().extras!!.getInt("addressId")

        findViewById<SmartRefreshLayout>(R.id.common_refresh).setRefreshHeader(MaterialHeader(this))
        findViewById<SmartRefreshLayout>(R.id.common_refresh).setEnableRefresh(true)
        findViewById<SmartRefreshLayout>(R.id.common_refresh).setOnRefreshListener { refreshData() }

        findViewById<RecyclerView>(R.id.common_rv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.common_rv).addItemDecoration(
            Decoration(
                ContextCompat.getColor(
                    this,
                    R.color.decor_bg_gray
                ), DimensionCompat.dp2px(this, 0.5F)
            )
        )

        adapter = SelectAddressAdapter(addressList)
        adapter.setDefaultCheck(addressId)
        findViewById<RecyclerView>(R.id.common_rv).adapter = adapter
        adapter.setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            val addressesBean = adapter.getItem(position) as AddressBean.AddressesBean
            when (view.id) {
                R.id.item_address_check -> {
                    viewModel.updateCheckout("address", addressesBean.address_id.toString())
                    showLoadingDialog()
                }

                // The address is serialised with Gson and passed under the "address" key for the
                // edit screen to read.
                R.id.item_address_edit -> {
                    val bundle = Bundle()
                    bundle.putString("address", Gson().toJson(addressesBean))
                    launchActivityForResult(AddressEditActivity::class.java, bundle, 100)
                }

                else -> {}
            }
        })
        //地址列表
        viewModel.addressListData.observe(this, Observer {
            // Any non-success errorCode fails the refresh and shows the server message, leaving
            // the current rows on screen.
            if (it!!.errorCode == HttpCode.SUCCESS.code) {
                handleData(it.addresses)
            } else {
                findViewById<SmartRefreshLayout>(R.id.common_refresh).finishRefresh(false)
                toastShort(this@SelectAddressActivity, it.message)
            }
        })
        //结算
        viewModel.checkoutData.observe(this, Observer {
            dismissLoadingDialog()
            if (it!!.errorCode == HttpCode.SUCCESS.code) {
                val intent = Intent()
                val bundle = Bundle()
                // The whole checkout response, not the chosen address, is returned to the caller
                // under "update".
                bundle.putString("update", Gson().toJson(it))
                intent.putExtras(bundle)
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                toastShort(this@SelectAddressActivity, it.message)
            }
        })

        // Runs after the refresh listener is attached, so the animated refresh triggers
        // refreshData and the first load.
        findViewById<SmartRefreshLayout>(R.id.common_refresh).autoRefresh()
    }

    private fun refreshData() {
        isRefresh = true
        viewModel.getAddressList()
    }

    @Suppress("UNUSED")
    private fun loadMoreData() {
        isRefresh = false
    }

    private fun handleData(addresses: List<AddressBean.AddressesBean>) {
        addressList.clear()
        // An empty response still clears the old rows: the list ends empty, the empty view shows,
        // and the refresh finishes as successful.
        if (addresses.isEmpty()) {
            findViewById<EmptyView>(R.id.common_v_empty).show()
        } else {
            findViewById<EmptyView>(R.id.common_v_empty).hide()
            addressList.addAll(addresses)
        }
        adapter.notifyDataSetChanged()
        findViewById<SmartRefreshLayout>(R.id.common_refresh).finishRefresh()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes or a cancelled edit leave the list as it is.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            findViewById<SmartRefreshLayout>(R.id.common_refresh).autoRefresh()
        }
    }

}
