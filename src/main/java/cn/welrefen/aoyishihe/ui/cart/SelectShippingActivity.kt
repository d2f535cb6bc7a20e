/*
 * Lets the user choose a shipping method for the current checkout and hands the updated checkout
 * back to the screen that launched it. The methods arrive as a JSON list in the "shipping" extra,
 * are parsed with Gson and listed through SelectShippingAdapter. Tapping a row sends either a
 * plain shipping code or a per-seller JSON payload to the view model and shows a loading dialog.
 * The checkoutData observer closes the dialog and either returns the result or shows the error.
 */
package cn.welrefen.aoyishihe.ui.cart

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.bean.cloud.CheckoutBean
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.ui.cart.adapter.SelectShippingAdapter
import cn.welrefen.aoyishihe.ui.cart.vm.SelectShippingViewModel
import cn.welrefen.aoyishihe.utils.toastShort
import cn.welrefen.aoyishihe.widget.TitleToolbar

import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class SelectShippingActivity : ArchActivity<SelectShippingViewModel>() {

    private lateinit var adapter: SelectShippingAdapter


    override fun setContentLayout(): Int {
        return R.layout.common_activity_recycler
    }

    override fun initView() {
        immersiveStyle()
        showToolbar()
        val toolbar = findViewById<TitleToolbar>(R.id.abstract_tool_bar)
        toolbar.setTitle(R.string.shipping_method)

        // Without extras the method returns before the list, the click listener and the observer
        // are set up, so the screen shows only the toolbar.
        if (intent.extras == null) return

        val extras = intent.extras!!
        val string = extras.getString("shipping")
        val type = object : TypeToken<List<CheckoutBean.ShippingMethodsBean.MethodsBean>>(){}.type
        val data = Gson().fromJson<List<CheckoutBean.ShippingMethodsBean.MethodsBean>>(string,type)
        adapter = SelectShippingAdapter(data)

        val rv = findViewById<RecyclerView>(R.id.common_rv)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter

        adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
                val methodsBean = adapter.getItem(position) as CheckoutBean.ShippingMethodsBean.MethodsBean
                // A method that has a code is sent under the "shipping" key; a method without one
                // is sent as seller-specific.
                if (methodsBean.code != null) {
                    viewModel.updateCheckout("shipping",methodsBean.code)
                    showLoadingDialog()
                    // Redraws the list right after the request is sent, before the observer
                    // reports the outcome.
                    adapter.notifyDataSetChanged()
                }else {
                    // The payload is built by string templating, so seller_id 3 and
                    // shipping_cost_id 7 give {"seller_id":3,"shipping_cost_id":7}; the values go
                    // in unquoted.
                    viewModel.updateCheckout("seller_shipping",
                            "{\"seller_id\":${methodsBean.seller_id},\"shipping_cost_id\":${methodsBean.shipping_cost_id}}")
                    showLoadingDialog()
                    adapter.notifyDataSetChanged()
                }
            }
        }

        viewModel.checkoutData.observe(this, object : Observer<CheckoutBean> {
            override fun onChanged(bean: CheckoutBean?) {
                dismissLoadingDialog()
                if (bean!!.errorCode == HttpCode.SUCCESS.code) {
                    val intent = Intent()
                    val bundle = Bundle()
                    // The whole returned checkout is serialized back to JSON under "update" for
                    // the caller to parse.
                    bundle.putString("update", Gson().toJson(bean))
                    intent.putExtras(bundle)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }else {
                    this@SelectShippingActivity.toastShort(bean.message)
                }

            }
        })

    }
}
