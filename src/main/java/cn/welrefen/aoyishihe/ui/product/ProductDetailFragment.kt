/*
 * Shows one product's detail page: it reads productId from the arguments, asks the view model for
 * the product and, when the LiveData answer succeeds, fills the banner, name, prices, flash
 * countdown, rewards, discounts, brand, counters, reviews, related products, options and a
 * description web view. The same view model reports add-to-cart and buy-now results, which update
 * the stored cart count and post a cart event on RxBus. flashTimer and flashEnd are shared by
 * setData, the timer callbacks and the lifecycle callbacks. initView registers the observers only
 * after it has created the adapters and share dialog they use.
 */
package cn.welrefen.aoyishihe.ui.product

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.os.Bundle
import android.os.CountDownTimer
import android.os.SystemClock
import android.support.v7.widget.LinearLayoutManager
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StrikethroughSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import android.widget.TextView

import cn.welrefen.aoyishihe.AppConfig
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchFragment
import cn.welrefen.aoyishihe.bean.cloud.productdetail.ProductDetailBean
import cn.welrefen.aoyishihe.bean.cloud.productdetail.Related
import cn.welrefen.aoyishihe.bean.cloud.productdetail.Reviews
import cn.welrefen.aoyishihe.bean.local.ShareParams
import cn.welrefen.aoyishihe.compat.DimensionCompat
import cn.welrefen.aoyishihe.database.DBHelper
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.rx.RxBus
import cn.welrefen.aoyishihe.rx.RxEvents
import cn.welrefen.aoyishihe.ui.cart.CheckoutActivity
import cn.welrefen.aoyishihe.ui.product.adapter.ProductReviewAdapter
import cn.welrefen.aoyishihe.ui.product.adapter.RelatedProductAdapter
import cn.welrefen.aoyishihe.utils.DateUtil
import cn.welrefen.aoyishihe.utils.LogUtil
import cn.welrefen.aoyishihe.utils.SkuUtil
import cn.welrefen.aoyishihe.utils.preferences.AppPreferences
import cn.welrefen.aoyishihe.utils.toastShort
import cn.welrefen.aoyishihe.widget.BannerImageLoader
import cn.welrefen.aoyishihe.widget.decoration.GridDecoration
import cn.welrefen.aoyishihe.widget.dialog.ShareDialog

import com.google.gson.Gson
import com.just.agentweb.AgentWeb

import kotlinx.android.synthetic.main.fragment_product_detail.*

class ProductDetailFragment : ArchFragment<ProductDetailViewModel>() {

    // Read from the "productId" argument in initView, and 0 before that; it is passed to
    // requestData and to the review screens.
    private var productId = 0
    // Null whenever no flash sale is shown, because setData clears it before each render.
    private var flashTimer: CountDownTimer? = null
    // When the shown flash sale ends, on the SystemClock.elapsedRealtime() clock
    private var flashEnd = 0L
    // The adapter keeps this same list instance, so setData refills it in place and then notifies
    // instead of replacing it.
    private val reviewList = ArrayList<Reviews>()
    private lateinit var reviewAdapter: ProductReviewAdapter
    // Shared with relatedAdapter in the same way as reviewList.
    private val relatedList = ArrayList<Related>()
    private lateinit var relatedAdapter: RelatedProductAdapter
    // Created in initView; its shareParams are set again on each successful detail load.
    private lateinit var shareDialog: ShareDialog
    // Built on the first setData and kept, so later renders only load a new URL into the existing
    // WebView.
    private var agentWeb: AgentWeb? = null

    companion object {
        /**
         * With an empty Bundle, getInt("productId") in initView returns 0.
         */
        fun newInstance(): ProductDetailFragment {
            val fragment = ProductDetailFragment()
            fragment.arguments = Bundle()
            return fragment
        }

        fun newInstance(args: Bundle): ProductDetailFragment {
            val fragment = ProductDetailFragment()
            // Bundle(args) copies the mappings, so later puts into the caller's bundle do not
            // reach this fragment.
            fragment.arguments = Bundle(args)
            return fragment
        }
    }

    override fun setContentLayout(): Int {
        return R.layout.fragment_product_detail
    }

    override fun onResume() {
        super.onResume()
        // The banner auto-plays only while the fragment is resumed; onPause stops it.
        product_detail_v_banner.startAutoPlay()
    }

    override fun onPause() {
        super.onPause()
        product_detail_v_banner.stopAutoPlay()
    }


    override fun initFragment() {

    }

    override fun initView() {
        // Both factories set arguments, so the !! holds for fragments made through them.
        productId = arguments!!.getInt("productId")

        shareDialog = ShareDialog(context!!)
        shareDialog.setOnShareListener(object : ShareDialog.OnShareListener {
            override fun onShareCancel(msg: String) {
                // Each share result is shown as a short toast of the message the dialog passes.
                toastShort(context, msg)
            }

            override fun onShareSuccess(msg: String) {
                toastShort(context, msg)
            }

            override fun onShareFailed(msg: String) {
                toastShort(context, msg)
            }
        })

        product_detail_share.setOnClickListener {
            shareDialog.showDialog()
        }

        // Tapping the review header or any review row opens the full review list for the same
        // product.
        product_detail_ll_review.setOnClickListener { gotoAllReviews(productId) }
        reviewAdapter = ProductReviewAdapter(reviewList)
        product_detail_recycler_review.layoutManager = LinearLayoutManager(activity)
        product_detail_recycler_review.adapter = reviewAdapter
        // The adapter shows this view when reviewList is empty; its 80 dp height is converted to
        // pixels for the layout params.
        val emptyView = TextView(activity)
        val height = DimensionCompat.dp2px(activity!!, 80f)
        emptyView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        emptyView.gravity = Gravity.CENTER
        emptyView.text = getString(R.string.no_review)
        reviewAdapter.emptyView = emptyView
        reviewAdapter.setOnItemClickListener { _, _, _ -> gotoAllReviews(productId) }

        relatedAdapter = RelatedProductAdapter(relatedList)
        product_detail_rv_related.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        // Adds a 5 dp gap between the horizontally scrolling related items.
        product_detail_rv_related.addItemDecoration(GridDecoration(DimensionCompat.dp2px(context!!, 5f)))
        product_detail_rv_related.adapter = relatedAdapter
        val relatedEmptyView = TextView(activity)
        val relatedEmptyHeight = DimensionCompat.dp2px(activity!!, 80f)
        relatedEmptyView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, relatedEmptyHeight)
        relatedEmptyView.gravity = Gravity.CENTER
        relatedEmptyView.text = getString(R.string.no_related_products)
        relatedAdapter.emptyView = relatedEmptyView
        // Tapping a related item opens another ProductDetailActivity for that item's product_id,
        // so detail pages stack.
        relatedAdapter.setOnItemClickListener { adapter, _, position ->
            val related = adapter.getItem(position) as Related
            val bundle = Bundle()
            bundle.putInt("productId", related.product_id)
            launchActivity(ProductDetailActivity::class.java, bundle)
        }

        // The request goes out before initData registers the observers; LiveData hands an observer
        // the latest value when it becomes active, so an early result is still delivered.
        requestData(productId)
        initData()
    }


    // These lifecycle callbacks pause and resume the flash countdown with the host. After cancel,
    // start() runs the full duration set in setData again, so onTick reads the time left from
    // flashEnd and ends the sale there.
    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        flashTimer?.start()
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        flashTimer?.cancel()
    }

    // Passes the id through the "productId" key that the review screen reads.
    private fun gotoAllReviews(productId: Int) {
        val bundle = Bundle()
        bundle.putInt("productId", productId)
        launchActivity(AllReviewActivity::class.java, bundle)
    }

    // Also called by the flash timer's onFinish; every observer branch dismisses the loading
    // dialog shown here.
    fun requestData(productId: Int) {
        viewModel.getProductDetail(productId)
        showLoadingDialog()
    }

    private fun initData() {
        // Tied to this fragment's lifecycle; the !! throws if a null value is posted.
        viewModel.productDetailData.observe(this, Observer {
            it!!.let {
                if (it.errorCode == HttpCode.SUCCESS.code) {
                    dismissLoadingDialog()
                    setData(it)
                    // Both the share title and the description are the product name.
                    shareDialog.shareParams = (
                        ShareParams(
                            it.name,
                            it.name,
                            it.image,
                            "http://shop.example/index.php?route=product/product&product_id=${it.product_id}"
                        )
                    )
                } else {
                    dismissLoadingDialog()
                    toastShort(context!!, it.message)
                }
            }
        })

        // On success the cart count stored for the current token is set to total_quantity, and
        // UpdateCart is posted so other screens can refresh.
        viewModel.addCartData.observe(this, Observer {
            it!!.let {
                if (it.errorCode == HttpCode.SUCCESS.code) {
                    dismissLoadingDialog()
                    toastShort(context!!, R.string.add_cart_success)
                    DBHelper.room.accountDao()
                        .updateCartNum(AppPreferences.instance.token, it.total_quantity)
                    RxBus.post(RxEvents.UpdateCart())
                } else {
                    dismissLoadingDialog()
                    toastShort(context!!, it.message)
                }
            }
        })

        // Same cart update as add-to-cart, then checkout opens; a failure only shows the message
        // and does not open checkout.
        viewModel.buyNowData.observe(this, Observer {
            it!!.let {
                if (it.errorCode == HttpCode.SUCCESS.code) {
                    dismissLoadingDialog()
                    DBHelper.room.accountDao()
                        .updateCartNum(AppPreferences.instance.token, it.total_quantity)
                    RxBus.post(RxEvents.UpdateCart())
                    launchActivity(CheckoutActivity::class.java)
                } else {
                    dismissLoadingDialog()
                    toastShort(context!!, it.message)
                }
            }
        })
    }

    private fun setData(product: ProductDetailBean) {
        // A timer left over from an earlier render would keep ticking and fire onFinish on stale
        // data, so any running countdown is stopped, and dropped so that onResume cannot start it
        // again, before the views are rebuilt.
        flashTimer?.cancel()
        flashTimer = null

        // Logs the whole bean as JSON.
        LogUtil.json("productDetail", Gson().toJson(product))
        // The banner and the photo viewer both use this list of image URLs.
        val imageList = ArrayList<String>()
        product.images.forEach {
            imageList.add(it.image)
        }

        product_detail_v_banner.setImageLoader(BannerImageLoader())
        product_detail_v_banner.setImages(imageList)
        product_detail_v_banner.start()
        // The viewer gets the full list as JSON and the index of the tapped image as "current".
        product_detail_v_banner.setOnBannerListener {
            val bundle = Bundle()
            bundle.putString("photo", Gson().toJson(imageList))
            bundle.putInt("current", it)
            launchActivity(ProductImageActivity::class.java, bundle)
        }


        // In debug builds the id is prefixed, so id 42 named "Tea" shows as "[42]Tea".
        if (AppConfig.debug) {
            val debugName = "[" + product.product_id + "]" + product.name
            product_detail_tv_name.text = debugName
        } else {
            product_detail_tv_name.text = product.name
        }

        // A blank summary hides the summary view.
        if (!product.summary.isBlank()) {
            product_detail_tv_summary.text = product.summary
        } else {
            product_detail_tv_summary.visibility = View.GONE
        }

        // A positive flash_seconds selects the flash layout; zero or a negative value selects the
        // normal price row.
        if (product.flash_seconds > 0) {
            product_detail_ll_flash.visibility = View.VISIBLE
            product_detail_ll_price.visibility = View.GONE
            product_detail_tv_flash.text = product.price_format
            val spanString = SpannableString(product.origin_price_format)
            val span = StrikethroughSpan()
            // The strikethrough covers the whole formatted original price.
            spanString.setSpan(span, 0, spanString.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            product_detail_tv_flash_old.text = spanString

            // For flash_seconds 90, the timer runs 90050 ms and flashEnd is now plus 90050 ms, so
            // both describe the same end.
            flashEnd = SystemClock.elapsedRealtime() + product.flash_seconds * 1000 + 50
            flashTimer = object : CountDownTimer(product.flash_seconds * 1000 + 50, 1000) {
                override fun onFinish() {
                    product_detail_ll_flash.visibility = View.GONE
                    product_detail_ll_price.visibility = View.VISIBLE
                    // When the sale ends, the product is asked for again, so the page shows the
                    // price and flash state that hold now instead of the bean the sale ran on.
                    requestData(product.product_id)
                }

                override fun onTick(millisUntilFinished: Long) {
                    // The time left, read from flashEnd, is split into whole hours, minutes and
                    // seconds. For example, 3725000 ms is 3725 s, which shows as 1 h, 2 min and
                    // 5 s. A countdown started again in onResume reaches flashEnd before its own
                    // end, and the sale ends then.
                    val millisLeft = flashEnd - SystemClock.elapsedRealtime()
                    // A cancelled CountDownTimer does not call onFinish, so it is called here by
                    // hand; the return keeps a negative time from being shown.
                    if (millisLeft <= 0) {
                        cancel()
                        onFinish()
                        return
                    }
                    val seconds =
                        millisLeft / 1000
                    val hours = seconds / 60 / 60
                    val minutes = seconds / 60 % 60
                    val second = seconds % 60
                    product_detail_tv_flash_count.text =
                        DateUtil.formatTime(hours, minutes, second)
                }
            }
            // Ticks then arrive about every 1000 ms until the end.
            flashTimer?.start()
        } else {
            product_detail_ll_price.visibility = View.VISIBLE
            product_detail_ll_flash.visibility = View.GONE
            product_detail_tv_new_price.text = product.price_format
            // Equal prices leave the old price blank; otherwise the original price is shown struck
            // through.
            if (product.price == product.origin_price) {
                product_detail_tv_old_price.text = ""
            } else {
                val spanString = SpannableString(product.origin_price_format)
                val span = StrikethroughSpan()
                spanString.setSpan(span, 0, spanString.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                product_detail_tv_old_price.text = spanString
            }
        }

        // The label is a format string, and the point count fills it.
        if (product.points > 0) {
            val label = getString(R.string.label_reward_points)
            val reward = String.format(label, product.points)
            product_detail_tv_change_reward.text = reward
        } else {
            product_detail_tv_change_reward.visibility = View.GONE
        }

        // The reward amount is appended right after the label text.
        if (product.product_reward > 0) {
            product_detail_tv_reward.text = getString(R.string.integral_award) + product.product_reward
        } else {
            product_detail_tv_reward.visibility = View.GONE
        }

        // Writes one line per discount tier (quantity, label, price), adding a newline after every
        // tier but the last, so two tiers give two lines and no trailing break.
        if (product.discounts != null && product.discounts!!.isNotEmpty()) {
            product_detail_ll_discount.visibility = View.VISIBLE
            val builder = StringBuilder()
            product.discounts!!.forEachIndexed { index, discount ->
                builder.append(discount.quantity).append(getString(R.string.discounts))
                    .append(discount.price_format)
                if (index != product.discounts!!.size - 1) {
                    builder.append("\n")
                }
            }
            product_detail_tv_discount.text = builder.toString()
        } else {
            product_detail_ll_discount.visibility = View.GONE
        }

        // With no manufacturer name, a placeholder is shown and an empty listener replaces any
        // brand click set by an earlier render.
        if (product.manufacturer_name.isNullOrBlank()) {
            product_detail_tv_brand.setText(R.string.no_have)
            product_detail_tv_brand.setOnClickListener { }
        } else {
            product_detail_tv_brand.text = product.manufacturer_name
            product_detail_tv_brand.setOnClickListener {
                val bundle = Bundle()
                bundle.putString("manufacturer", product.manufacturer_id.toString())
                launchActivity(ProductListActivity::class.java, bundle)
            }
        }

        // Stock, view count and sales are shown as plain numbers.
        product_detail_tv_quantity.text = product.quantity.toString()
        product_detail_tv_viewed.text = product.viewed.toString()
        product_detail_tv_sales.text = product.sales.toString()


        // The !! throws if the bean has no reviews list.
        reviewList.clear()
        reviewList.addAll(product.reviews!!)
        reviewAdapter.notifyDataSetChanged()

        // Any exception thrown while refreshing the related list is caught and ignored, so the
        // rest of setData still runs.
        try {
            relatedList.clear()
            relatedList.addAll(product.relateds)
            relatedAdapter.notifyDataSetChanged()
            product_detail_rv_related.computeScroll()
        } catch (ignore: Exception) {

        }

        // The seller row is hidden on every render.
        product_detail_ll_seller.visibility = View.GONE

        // The option dialog opens only when the host is a ProductDetailActivity; other hosts
        // ignore the tap.
        product_detail_ll_options.setOnClickListener {
            if (activity != null && activity is ProductDetailActivity) {
                (activity as ProductDetailActivity).showOptionDialog(false)
            }
        }

        // The option row shows the default variant from SkuUtil, then the minimum quantity and a
        // unit string.
        if (product.variant_data != null) {
            val default =
                SkuUtil.getDefaultOption(product.variant_data!!.keys, product.variant_data!!.variants)
            val optionDesc = "$default ${product.minimum}" + getString(R.string.one_a)
            product_detail_tv_options.text = optionDesc
        }

        // The description page address carries this product's id.
        val detailUrl =
            "http://shop.example/?route=app/product/description&product_id=${product.product_id}"
        LogUtil.i("detailUrl", "详情地址:$detailUrl")
        // The first render builds AgentWeb inside product_detail_fl_web with the default indicator
        // and plain clients; later renders reuse its WebView.
        if (agentWeb == null) {
            agentWeb = AgentWeb.with(this)
                .setAgentWebParent(product_detail_fl_web, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(0)
                .setWebViewClient(object : WebViewClient() {})
                .setWebChromeClient(object : WebChromeClient() {})
                .createAgentWeb()
                .ready()
                .go(detailUrl)
        } else {
            agentWeb?.webCreator?.webView?.loadUrl(detailUrl)
        }
    }

    // A null or blank description leaves the current option text unchanged.
    fun setOption(optionDesc: String?) {
        if (!optionDesc.isNullOrBlank()) {
            product_detail_tv_options.text = optionDesc
        }
    }

}
