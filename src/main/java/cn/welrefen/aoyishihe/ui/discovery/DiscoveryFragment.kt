/*
 * Hosts the discovery web page in an AgentWeb view inside a pull-to-refresh layout. Links
 * containing "discovery" load in place, and other links open WebActivity. Each finished page load
 * ends any running refresh, and refresh is enabled only when a touch starts with the page at its
 * top. Resume, pause and destroy are forwarded to AgentWeb; agentWeb is lateinit, so initView must
 * build it before those callbacks run.
 */
package cn.welrefen.aoyishihe.ui.discovery

import android.os.Bundle
import android.support.v7.widget.LinearLayoutCompat
import android.view.MotionEvent
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchFragment
import cn.welrefen.aoyishihe.ui.AbstractActivity
import cn.welrefen.aoyishihe.ui.web.WebActivity
import cn.welrefen.aoyishihe.utils.LogUtil
import cn.welrefen.aoyishihe.utils.preferences.AppPreferences
import cn.welrefen.aoyishihe.widget.CustomWebView
import com.just.agentweb.AgentWeb
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class DiscoveryFragment : ArchFragment<DiscoveryViewModel>() {

    companion object {
        fun newInstance(): DiscoveryFragment = DiscoveryFragment().apply {
            this.arguments = Bundle()
        }

        fun newInstance(args: Bundle): DiscoveryFragment = DiscoveryFragment().apply {
            this.arguments = Bundle(args)
        }
    }

    private lateinit var agentWeb: AgentWeb

    /**
     * Built once per fragment instance from the saved language and currency, so a change to either
     * shows only in a new instance. Refresh reloads this same string.
     */
    private val webUrl = "http://shop.example/index.php?route=app/discovery&lang=${AppPreferences.instance.language}&currency=${AppPreferences.instance.currency}"

    override fun initView() {

        // Pads the top by the status bar height so content sits below it, but only when the host
        // is an AbstractActivity.
        if (activity is AbstractActivity) {
            requireView().findViewById<LinearLayoutCompat>(R.id.discovery_main)
                .setPadding(0, (activity as AbstractActivity).statusBarHeight, 0, 0)
        }

        // The web view fills its container in both directions.
        agentWeb = AgentWeb.with(this).setAgentWebParent(requireView().findViewById<FrameLayout>(R.id.discovery_content), ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(0)
                .setWebView(CustomWebView(requireContext()))
                .setWebViewClient(object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                        LogUtil.i("url", request?.url.toString())
                        // Returning true stops the WebView from navigating by itself, so openUrl
                        // decides where every link goes. The request is taken as non-null here.
                        openUrl(view, request!!.url.toString())
                        return true
                    }

                    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                        super.onReceivedError(view, request, error)
                    }

                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        // Stops the refresh spinner once any page load finishes, including the
                        // first load.
                        requireView().findViewById<SmartRefreshLayout>(R.id.discovery_refresh).finishRefresh()
                    }
                })
                .createAgentWeb()
                .ready()
                .go(webUrl)

        // The touch listener is installed from the first scroll callback and set again on each
        // later one. It looks only at ACTION_DOWN and returns false, so the WebView still gets
        // every event.
        if (agentWeb.webCreator.webView is CustomWebView) {
            (agentWeb.webCreator.webView as CustomWebView).setOnSchollChangedListener { _, _, _, _ ->
                // Pull-to-refresh is only allowed while the page is scrolled to the top
                agentWeb.webCreator.webView.setOnTouchListener { _, event ->
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        // A scrollY of 0 or less enables refresh. A touch starting at scrollY 250
                        // disables it until a later touch starts at the top.
                        requireView().findViewById<SmartRefreshLayout>(R.id.discovery_refresh).setEnabled(agentWeb.webCreator.webView.scrollY <= 0)
                    }
                    return@setOnTouchListener false
                }

            }
        }

        // Only pull-down refresh is used: load-more is off, and the header pushes the page content
        // down as it is dragged.
        requireView().findViewById<SmartRefreshLayout>(R.id.discovery_refresh).setEnableLoadMore(false)

        requireView().findViewById<SmartRefreshLayout>(R.id.discovery_refresh).setEnableHeaderTranslationContent(true)

        requireView().findViewById<SmartRefreshLayout>(R.id.discovery_refresh).setRefreshHeader(MaterialHeader(requireContext()))

        requireView().findViewById<SmartRefreshLayout>(R.id.discovery_refresh).setOnRefreshListener {
            // Reloads the start URL rather than the current page, so a refresh after in-place
            // navigation goes back to the discovery page.
            agentWeb.urlLoader.loadUrl(webUrl)
        }
    }

    /**
     * AgentWeb resumes before the fragment's own onResume, pauses before its onPause and is
     * destroyed before its view goes.
     */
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

    /**
     * Matches "discovery" anywhere in the URL. A link without it launches WebActivity, which gets
     * the URL under the "url" key.
     */
    private fun openUrl(webView: WebView?, url: String) {
        LogUtil.i("web", url)
        if (url.contains("discovery")) {
            webView?.loadUrl(url)
        } else {
            launchActivity(WebActivity::class.java, Bundle().apply { this.putString("url", url) })
        }
    }

    /**
     * Nothing is set up here; all setup is done in initView.
     */
    override fun initFragment() {
    }

    override fun setContentLayout(): Int = R.layout.fragment_discovery
}
