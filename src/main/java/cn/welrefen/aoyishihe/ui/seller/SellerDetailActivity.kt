/*
 * Shows one seller's storefront. It reads sellerId from the launching intent, asks
 * SellerDetailViewModel for that seller, and keeps a loading dialog up until sellerData emits. A
 * successful response fills the header, the avatar and a two-column grid of the seller's latest
 * products; any other response shows its message in a toast. The "all products" row and each
 * product tile open other screens, passing ids in bundles.
 */
package cn.welrefen.aoyishihe.ui.seller

import android.arch.lifecycle.Observer
import android.graphics.Color
import android.os.Bundle
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.widget.GridLayoutManager
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.bean.cloud.SellerBean
import cn.welrefen.aoyishihe.compat.DimensionCompat
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.ui.product.ProductDetailActivity
import cn.welrefen.aoyishihe.ui.product.ProductListActivity
import cn.welrefen.aoyishihe.ui.seller.adapter.SellerProductAdapter
import cn.welrefen.aoyishihe.utils.toastShort
import cn.welrefen.aoyishihe.widget.decoration.GridDecoration
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.activity_seller_detail.*

/**
 * 卖家铺面详情
 */
class SellerDetailActivity : ArchActivity<SellerDetailViewModel>() {

    // Stays 0 when the intent has no extras, or when the extras have no "sellerId" key, because
    // getInt defaults to 0.
    private var sellerId = 0

    override fun setContentLayout(): Int {
        return R.layout.activity_seller_detail
    }

    override fun initView() {
        //为了适配statusBar全屏化
        immersiveStatus()
        val padding = DimensionCompat.dp2px(this,8f)
        // The top padding is the status bar height, so the header content sits below the status
        // bar after immersiveStatus draws under it.
        seller_detail_ll_header.setPadding(padding,statusBarHeight,padding,padding)
        //参数
        if(intent.extras == null) return
        // With no extras at all, the early return above skips the back button, the request and the
        // observer.
        sellerId = intent.extras!!.getInt("sellerId")
        //返回键
        var navBackDrawable = resources.getDrawable(R.drawable.ic_nav_back, null).mutate()
        navBackDrawable = DrawableCompat.wrap(navBackDrawable)
        DrawableCompat.setTint(navBackDrawable, Color.WHITE)
        seller_detail_ic_back.setImageDrawable(navBackDrawable)
        seller_detail_ic_back.setOnClickListener {
            finish()
        }
        //所有商品
        seller_detail_ll_all.setOnClickListener {
            //加载所有商品
            val bundle = Bundle()
            // The seller id is passed as "sellerId", so the product list shows only this seller's
            // products.
            bundle.putInt("sellerId",sellerId)
            launchActivity(ProductListActivity::class.java,bundle)
        }

        //请求数据
        viewModel.getSellerDetail(sellerId)
        //显示loading
        showLoadingDialog()
        //观察数据
        viewModel.sellerData.observe(this,Observer{
            // The dialog is dismissed on every emission, whether it is a success or an error.
            dismissLoadingDialog()
            if(it == null) throw KotlinNullPointerException()
            // Errors also arrive as a SellerBean, so the result is chosen by errorCode and not by
            // which callback fired.
            if(it.errorCode == HttpCode.SUCCESS.code){
                //处理正常的数据
                handleData(it)
            }else{
                toastShort(this,it.message)
            }
        })
    }

    private fun handleData(bean: SellerBean) {
        seller_detail_tv_name.text = bean.store_name
        seller_detail_tv_desc.text = bean.description
        Glide.with(this)
            .load(bean.avatar)
            .placeholder(R.drawable.img_place_holder)
            .error(R.drawable.img_place_holder)
            .into(seller_detail_img)
        //商品
        val productList = ArrayList<SellerBean.LatestProductsBean>()
        // The adapter gets its own list filled from latest_products.
        productList.addAll(bean.latest_products)
        val adapter = SellerProductAdapter(productList)
        seller_detail_rv.layoutManager = GridLayoutManager(this,2)
        seller_detail_rv.addItemDecoration(GridDecoration(DimensionCompat.dp2px(this,5f)))
        seller_detail_rv.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            //获取点击事件
            val item= adapter.getItem(position) as SellerBean.LatestProductsBean
            val bundle = Bundle()
            // The tapped product's id goes out under "productId" for ProductDetailActivity.
            bundle.putInt("productId",item.product_id)
            launchActivity(ProductDetailActivity::class.java,bundle)
        }
    }


}
