/*
 * Lets the user pick or clear a coupon for the current checkout and returns the updated checkout
 * to the screen that launched it. The coupon list arrives as JSON in the intent extras, is parsed
 * with Gson and shown through SelectCouponAdapter, with any applied coupon pre-checked. A child
 * click sends an update through the view model and shows a loading dialog. The checkoutData
 * observer then closes the dialog and either finishes with the new checkout or shows the error and
 * stays open.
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
import cn.welrefen.aoyishihe.bean.cloud.CouponBean
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.ui.cart.adapter.SelectCouponAdapter
import cn.welrefen.aoyishihe.ui.personal.vm.CouponViewModel
import cn.welrefen.aoyishihe.utils.toastShort
import cn.welrefen.aoyishihe.widget.TitleToolbar

import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class SelectCouponActivity : ArchActivity<CouponViewModel>() {

    private lateinit var adapter: SelectCouponAdapter
    /**
     * Code of the coupon already applied, read from the "selected" extra; it stays empty when that
     * extra is absent.
     */
    private var selectedCoupon = ""

    override fun setContentLayout(): Int {
        return R.layout.common_activity_recycler
    }

    override fun initView() {
        immersiveStyle()
        showToolbar()
        val toolbar = findViewById<TitleToolbar>(R.id.abstract_tool_bar)
        toolbar.setTitle(R.string.coupon)

        val string = intent.extras!!.getString("coupon")
        val type = object : TypeToken<List<CouponBean.CouponsBean>>(){}.type
        // The TypeToken keeps the generic element type, so Gson builds CouponsBean objects rather
        // than plain maps.
        val couponList = Gson().fromJson<List<CouponBean.CouponsBean>>(string,type)

        selectedCoupon = intent.extras!!.getString("selected","")


        adapter = SelectCouponAdapter(couponList)
        // Only a non-blank code reaches setDefaultCheck, so an empty or whitespace value leaves
        // every item unchecked.
        if (selectedCoupon.isNotBlank()) {
            adapter.setDefaultCheck(selectedCoupon)
        }

        val rv = findViewById<RecyclerView>(R.id.common_rv)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter


        adapter.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {

                // The check state comes from the activity's adapter field, while getItem below
                // uses the listener's own adapter parameter. An empty check array sends an empty
                // code, so the checkout drops its coupon; otherwise the clicked row's code is
                // sent.
                if (this@SelectCouponActivity.adapter.checkArray.size() == 0) {
                    // clear coupon
                    viewModel.updateCheckout("coupon", "")
                    showLoadingDialog()
                }else {
                    // apply the clicked coupon
                    val couponsBean = adapter.getItem(position) as CouponBean.CouponsBean
                    viewModel.updateCheckout("coupon", couponsBean.code)
                    showLoadingDialog()
                }
            }
        }

        viewModel.checkoutData.observe(this, object : Observer<CheckoutBean> {
            override fun onChanged(bean: CheckoutBean?) {
                dismissLoadingDialog()
                // Only a success code ends the screen; any other code keeps it open so the user
                // can choose again.
                if (bean!!.errorCode == HttpCode.SUCCESS.code) {
                    val intent = Intent()
                    val bundle = Bundle()
                    bundle.putString("update", Gson().toJson(bean))
                    intent.putExtras(bundle)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }else {
                    this@SelectCouponActivity.toastShort(bean.message)
                }

            }
        })

    }
}
