/*
 * Shows the user's saved addresses in a pull-to-refresh list and lets them add, edit, set as
 * default or delete an entry. initView wires the toolbar, refresh layout, RecyclerView and row
 * clicks, subscribes to three LiveData streams of AddressViewModel, and then calls autoRefresh,
 * which starts the first load through refreshData. The activity and the adapter share addressList:
 * handleData replaces its contents and the delete observer removes one entry, and each change is
 * followed by an adapter notify call. The edit screen is launched with request code 100, and a
 * RESULT_OK return reloads the list.
 */
package cn.welrefen.aoyishihe.ui.address

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.bean.cloud.AddressBean
import cn.welrefen.aoyishihe.compat.DimensionCompat
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.ui.address.adapter.AddressAdapter
import cn.welrefen.aoyishihe.utils.toastShort
import cn.welrefen.aoyishihe.widget.TitleToolbar
import cn.welrefen.aoyishihe.widget.decoration.Decoration

import com.google.gson.Gson
import com.scwang.smartrefresh.header.MaterialHeader

import kotlinx.android.synthetic.main.common_activity_recycler.*

class AddressListActivity : ArchActivity<AddressViewModel>() {

    private var isRefresh: Boolean = true
    private lateinit var adapter: AddressAdapter
    // The adapter is built on this same list instance, so every change made here must be followed
    // by a notify call or the RecyclerView shows stale rows.
    private val addressList = ArrayList<AddressBean.AddressesBean>()

    override fun setContentLayout(): Int {
        return R.layout.common_activity_recycler
    }

    override fun initView() {
        immersiveStyle()
        showToolbar()
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setTitle(R.string.address_manage)
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setMenuText(R.string.add)
        // Opens the edit screen without an address bundle; request code 100 is the one
        // onActivityResult checks to reload the list.
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setMenuOnClickListener { launchActivityForResult(AddressEditActivity::class.java, 100) }
        adapter = AddressAdapter(addressList)
        common_refresh.setRefreshHeader(MaterialHeader(this))
        common_refresh.setEnableRefresh(true)
        common_refresh.setOnRefreshListener { refreshData() }
        common_rv.layoutManager = LinearLayoutManager(this)
        common_rv.addItemDecoration(Decoration(0, DimensionCompat.dp2px(this, 10f), true, false))
        common_rv.adapter = adapter
        adapter.setOnItemChildClickListener { itemAdapter, view, position ->
            val address = itemAdapter.getItem(position) as AddressBean.AddressesBean
            when (view.id) {
                R.id.item_address_check -> {
                    // The defaultAddressData observer dismisses this loading dialog on both
                    // success and error.
                    viewModel.setDefaultAddress(address.address_id)
                    showLoadingDialog()
                }
                R.id.item_address_ll_edit -> {
                    val bundle = Bundle()
                    // The edit screen receives the whole row as a Gson JSON string under the key
                    // "address".
                    bundle.putString("address", Gson().toJson(address))
                    launchActivityForResult(AddressEditActivity::class.java, bundle, 100)
                }
                R.id.item_address_ll_delete -> {
                    // The adapter position travels through the view model into the DeleteAddress
                    // result, so the observer knows which row to drop.
                    deleteAddress(address.address_id, position)
                }
            }
        }
        // A failed load ends the refresh animation with finishRefresh(false), leaves the current
        // rows in place and toasts the server message; bean!! relies on the view model never
        // posting null.
        viewModel.addressListData.observe(this, Observer { bean ->
            if (bean!!.errorCode == HttpCode.SUCCESS.code) {
                handleData(bean.addresses)
            } else {
                common_refresh.finishRefresh(false)
                toastShort(this, bean.message)
            }
        })
        viewModel.defaultAddressData.observe(this, Observer { bean ->
            dismissLoadingDialog()
            if (bean!!.errorCode == HttpCode.SUCCESS.code) {
                adapter.changeDefault(bean)
            } else {
                toastShort(this, bean.message)
            }
        })
        viewModel.deleteAddressData.observe(this, Observer { bean ->
            dismissLoadingDialog()
            if (bean!!.errorCode == HttpCode.SUCCESS.code) {
                // Removes the row at the index captured when delete was tapped, then notifies just
                // that item so the adapter animates the removal.
                addressList.removeAt(bean.position)
                adapter.notifyItemRemoved(bean.position)
            } else {
                toastShort(this, bean.message)
            }
        })
        // Triggers the refresh listener, so the first load goes through refreshData like a manual
        // pull.
        common_refresh.autoRefresh()
    }

    private fun refreshData() {
        isRefresh = true
        viewModel.getAddressList()
    }

    // Ends the refresh, then always clears before refilling. For example, if the server returns
    // zero addresses, every old row is dropped, the empty view is shown, and notifyDataSetChanged
    // redraws an empty list.
    private fun handleData(list: List<AddressBean.AddressesBean>) {
        common_refresh.finishRefresh()
        addressList.clear()
        if (list.isEmpty()) {
            common_v_empty.show()
        } else {
            common_v_empty.hide()
            addressList.addAll(list)
        }
        adapter.notifyDataSetChanged()
    }

    // Asks for confirmation first. Only the positive button sends the delete request and shows the
    // loading dialog, which the deleteAddressData observer later dismisses.
    private fun deleteAddress(addressId: Int, position: Int) {
        AlertDialog.Builder(this).setTitle(R.string.delete)
                .setMessage(R.string.hint_delete_address)
                .setPositiveButton(R.string.ok) { d, _ ->
                    viewModel.deleteAddress(addressId, position)
                    d.dismiss()
                    showLoadingDialog()
                }
                .setNegativeButton(R.string.cancel) { d, _ ->
                    d.dismiss()
                }.create().show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the add and edit launches use code 100, so a successful create or update reloads
        // the list.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            //创建或更新新地址成功，刷新地址列表
            common_refresh.autoRefresh()
        }
    }
}
