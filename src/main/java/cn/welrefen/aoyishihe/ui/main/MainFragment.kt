/*
 * Hosts the shop home page in an AgentWeb-managed CustomWebView under a search bar, and turns
 * links tapped in the page into native screens. initView builds the URL, the tinted icon pairs and
 * the web view. Page scrolling then drives updateWebScrollFraction, which fades in the bar and
 * status bar colour and swaps the icons. Every link the page follows goes to executeActivity
 * instead of loading in place. The lifecycle overrides use the AgentWeb instance created in
 * initView, so initView must run before them.
 */
package cn.welrefen.aoyishihe.ui.main

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.graphics.drawable.DrawableCompat
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import cn.welrefen.aoyishihe.AppConfig
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.ui.AbstractActivity
import cn.welrefen.aoyishihe.ui.AbstractFragment
import cn.welrefen.aoyishihe.ui.product.ProductDetailActivity
import cn.welrefen.aoyishihe.ui.product.ProductListActivity
import cn.welrefen.aoyishihe.ui.web.WebActivity
import cn.welrefen.aoyishihe.utils.ImageUtil
import cn.welrefen.aoyishihe.utils.LogUtil
import cn.welrefen.aoyishihe.utils.preferences.AppPreferences
import cn.welrefen.aoyishihe.widget.CustomWebView

import com.just.agentweb.AgentWeb
import com.scwang.smartrefresh.header.MaterialHeader
import kotlinx.android.synthetic.main.fragment_main.*

class MainFragment : AbstractFragment() {

  // Base colour for the search bar and status bar; its alpha is scaled by scroll position.
  private var backgroundColor = Color.WHITE

  // True while the light icons are shown, so updateWebScrollFraction swaps drawables only when the
  // page crosses the top, not on every scroll event.
  private var toggleScrollTop: Boolean = true
  // Set once in initView and reused by pull-to-refresh, so language or currency changes only apply
  // after initView runs again.
  private lateinit var webUrl: String

  private lateinit var agentWeb: AgentWeb

  private var lightCategoryDrawable: Drawable? = null
  private var darkCategoryDrawable: Drawable? = null

  private var lightCartDrawable: Drawable? = null
  private var darkCartDrawable: Drawable? = null

  // Last colour applied to the bar, kept so onHiddenChanged can restore the status bar when the
  // fragment is shown again.
  private var currentBgColor: Int = 0

  override fun initView() {

    // Both branches differ only in the debug query parameter.
    webUrl = if (AppConfig.debug) "http://shop.example/index.php?route=app/home&language=${AppPreferences.instance.language}&currency=${AppPreferences.instance.currency}&app=1&debug=1" else
      "http://shop.example/index.php?route=app/home&language=${AppPreferences.instance.language}&currency=${AppPreferences.instance.currency}&app=1&debug=0"

    // Moves the search bar down by the status bar height so it sits below the status bar.
    if (activity is AbstractActivity) {
      val topBarLayoutParams = f_main_ll_search_bar.layoutParams as FrameLayout.LayoutParams
      topBarLayoutParams.setMargins(0, (activity as AbstractActivity).statusBarHeight, 0, 0)
      f_main_ll_search_bar.layoutParams = topBarLayoutParams
    }

    // mutate() gives each copy its own state, so tinting this copy white doesn't also recolour the
    // dark copy loaded from the same resource.
    lightCategoryDrawable = resources.getDrawable(R.drawable.ic_nav_menu, null).mutate()
    lightCategoryDrawable = DrawableCompat.wrap(lightCategoryDrawable!!)
    DrawableCompat.setTint(lightCategoryDrawable!!, Color.WHITE)
    darkCategoryDrawable = resources.getDrawable(R.drawable.ic_nav_menu, null).mutate()
    darkCategoryDrawable = DrawableCompat.wrap(darkCategoryDrawable!!)
    DrawableCompat.setTint(darkCategoryDrawable!!, Color.parseColor("#8F8F8F"))

    lightCartDrawable = resources.getDrawable(R.drawable.ic_nav_cart, null).mutate()
    lightCartDrawable = DrawableCompat.wrap(lightCartDrawable!!)
    DrawableCompat.setTint(lightCartDrawable!!, Color.WHITE)
    darkCartDrawable = resources.getDrawable(R.drawable.ic_nav_cart, null).mutate()
    darkCartDrawable = DrawableCompat.wrap(darkCartDrawable!!)
    DrawableCompat.setTint(darkCartDrawable!!, Color.parseColor("#8F8F8F"))

    // The page fills f_main_fl_web, and go(webUrl) starts the first load.
    agentWeb =
      AgentWeb.with(this).setAgentWebParent(f_main_fl_web, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)).useDefaultIndicator(0)
        .setWebView(CustomWebView(context!!))
        .setWebViewClient(object : WebViewClient() {
          // Returning true stops the WebView from navigating by itself. On Android 7.0 and above
          // this overload handles the link, and executeActivity decides where it goes.
          override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
              LogUtil.i("webUrl", "重定向地址7.0+：${request?.url}")
              executeActivity(view, request?.url.toString())
            }
            return true
          }

          // This older overload acts only up to Android 6.0, so on newer versions a link is routed
          // once even if both overloads are called. It still always returns true.
          override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
              LogUtil.i("webUrl", "重定向地址6.0+：$url")
              executeActivity(view, url.toString())
            }
            return true
          }

          override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Ends the pull-to-refresh spinner once the page loads; the error case below passes
            // false to mark the refresh as failed.
            f_main_refresh.finishRefresh()
          }

          override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            f_main_refresh.finishRefresh(false)
          }
        }).createAgentWeb().ready().go(webUrl)

    (agentWeb.webCreator.webView as? CustomWebView)?.setOnSchollChangedListener { _, t, _, _ -> updateWebScrollFraction(t) }

    // Only pull-down refresh is used, and it reloads the home URL.
    f_main_refresh.setEnableLoadMore(false)
    f_main_refresh.setEnableHeaderTranslationContent(true)
    f_main_refresh.setRefreshHeader(MaterialHeader(context))
    f_main_refresh.setOnRefreshListener {
      agentWeb.urlLoader.loadUrl(webUrl)
    }

    f_main_ll_search.setOnClickListener { launchActivity(SearchActivity::class.java) }

    // The category and cart icons switch tabs in MainActivity by index (2 and 3). Outside
    // MainActivity the tap does nothing.
    f_main_category.setOnClickListener {
      if (activity != null) {
        if (activity is MainActivity) (activity as MainActivity).switchFragment(2)
      }
    }
    f_main_cart.setOnClickListener {
      if (activity != null) {
        if (activity is MainActivity) (activity as MainActivity).switchFragment(3)
      }
    }
  }

  // Lifecycle events are forwarded to AgentWeb, so the page pauses, resumes and is released along
  // with the fragment's view.
  override fun onResume() {
    agentWeb.webLifeCycle.onResume()
    super.onResume()
  }

  override fun onPause() {
    agentWeb.webLifeCycle.onPause()
    super.onPause()
  }

  override fun onDestroyView() {
    agentWeb.webLifeCycle.onDestroy()
    super.onDestroyView()
  }

  override fun initFragment() {}

  override fun setContentLayout(): Int = R.layout.fragment_main

  // Maps the vertical scroll offset t to a 0..1 fraction over the first 250 px. For example, t=125
  // gives 0.5, t=500 gives 2 and is clamped to 1, and a negative overscroll is clamped to 0. At 0
  // the light icons return; any positive value switches to the dark ones.
  private fun updateWebScrollFraction(t: Int) {
    var fraction = t.toFloat() / 250
    if (fraction <= 0) fraction = 0F

    if (fraction <= 0) {
      if (!toggleScrollTop) {
        toggleScrollTop = true
        f_main_category.setImageDrawable(lightCategoryDrawable)
        f_main_cart.setImageDrawable(lightCartDrawable)
      }
    }

    if (fraction > 0 && toggleScrollTop) {
      toggleScrollTop = false
      f_main_category.setImageDrawable(darkCategoryDrawable)
      f_main_cart.setImageDrawable(darkCartDrawable)
    }

    // The clamp comes after the icon checks, so only the 0 boundary affects the icons.
    if (fraction > 1) fraction = 1F
    currentBgColor = ImageUtil.changeAlphaByFraction(color = backgroundColor, fraction = fraction)
    f_main_ll_search_bar.setBackgroundColor(currentBgColor)
    // The status bar colour is only set on Android 6.0 and above.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) activity?.window?.statusBarColor = currentBgColor
  }

  override fun onHiddenChanged(hidden: Boolean) {
    super.onHiddenChanged(hidden)
    // The window is shared with the other tabs, so the saved bar colour is applied again when this
    // tab becomes visible.
    if (!hidden) activity!!.window.statusBarColor = currentBgColor
  }

  // Routes intercepted page links to native screens, or to a separate web page
  private fun executeActivity(webView: WebView?, url: String) {
    LogUtil.i("webUrl", "拦截到Url:$url")
    // Checks run in order. A URL with both category_id: and product_id: goes to the category list,
    // and a home URL that carries product_id= opens the product screen.
    when {
      url.contains("category_id:") -> {
        // Takes everything after the last colon. A URL ending in category_id:25 yields 25, while a
        // non-numeric tail gives null and falls back to WebActivity.
        val indexCategoryId = url.lastIndexOf(":") + 1
        val categoryId = url.substring(indexCategoryId)
        LogUtil.i("categoryId", "分类地址数据：$categoryId")
        val categoryIdValue = categoryId.toIntOrNull()
        if (categoryIdValue != null) {
          val bundle = Bundle()
          bundle.putInt("categoryId", categoryIdValue)
          launchActivity(ProductListActivity::class.java, bundle)
        } else {
          gotoWebActivity(url)
        }
      }
      url.contains("product_id:") -> {
        val indexProductId = url.lastIndexOf(":") + 1
        val productId = url.substring(indexProductId)
        LogUtil.i("produceId", "商品详情地址数据：$productId")
        val productIdValue = productId.toIntOrNull()
        if (productIdValue != null) {
          val bundle = Bundle()
          bundle.putInt("productId", productIdValue)
          launchActivity(ProductDetailActivity::class.java, bundle)
        } else {
          gotoWebActivity(url)
        }
      }
      url.contains("product_id=") -> {
        // Reads the query parameter; for example, ...&product_id=42 gives 42. A missing or
        // non-numeric value falls back to WebActivity.
        val productId = Uri.parse(url).getQueryParameter("product_id")?.toIntOrNull()
        if (productId != null) {
          val bundle = Bundle()
          bundle.putInt("productId", productId)
          launchActivity(ProductDetailActivity::class.java, bundle)
        } else {
          gotoWebActivity(url)
        }
      }
      // Home page links load in the same web view instead of opening a new screen.
      url.contains("route=app/home") -> webView?.loadUrl(url)
      else -> gotoWebActivity(url)
    }
  }

  // Opens WebActivity with the URL stored under the key "url".
  private fun gotoWebActivity(url: String) {
    val bundle = Bundle().apply {
      putString("url", url)
    }
    launchActivity(WebActivity::class.java, bundle)
  }

  companion object {
    fun newInstance(): MainFragment = MainFragment().apply {
      arguments = Bundle()
    }

    /**
     * Copies args into a new Bundle, so later changes to the caller's bundle don't reach the
     * fragment.
     */
    fun newInstance(args: Bundle): MainFragment = MainFragment().apply { arguments = Bundle(args) }
  }
}
