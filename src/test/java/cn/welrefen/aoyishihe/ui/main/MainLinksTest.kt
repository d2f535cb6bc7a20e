/*
 * Checks how the links a shop page opens are routed by the WebViewClients of the main screen's
 * home and discovery tabs. tap hands a client a hand-built main-frame GET request and requires the
 * client to claim the load. startedExtra then takes the next started activity, checks its class
 * and reads one extra from it. Product and category links with numeric ids lead to the native
 * detail and list screens, and links whose ids are not numbers lead to WebActivity. A tab's own
 * route is loaded again in that tab's web view.
 */
package cn.welrefen.aoyishihe.ui.main

import android.app.Activity
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.ShopTest
import cn.welrefen.aoyishihe.ui.product.ProductDetailActivity
import cn.welrefen.aoyishihe.ui.product.ProductListActivity
import cn.welrefen.aoyishihe.ui.web.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MainLinksTest : ShopTest() {

    /** The page navigates to the url: the fragment's WebViewClient routes it. */
    private fun tap(view: WebView, url: String) {
        // Only getUrl carries the link; the other fields describe a user tap on a top-level page,
        // so the client treats it as a navigation in the main frame.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // True means the client dealt with the link itself, by starting a screen or loading it in
        // the same view, instead of leaving the load to the WebView.
        assertTrue(shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, request))
        waitFor { true }
    }

    private fun startedExtra(from: Activity, type: Class<*>, key: String): Any? {
        // nextStartedActivity removes the intent from Robolectric's queue, so each call checks a
        // different start. The !! fail the test when no activity was started or the intent has no
        // extras.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return intent.extras!!.get(key)
    }

    @Test
    fun homeProductLinksOpenTheDetailAndCategoryLinksTheList() {
        val main = launch(MainActivity::class.java)
        val home = main.webIn(R.id.f_main_fl_web)
        assertTrue(shadowOf(home).lastLoadedUrl.contains("route=app/home"))

        tap(home, "$SHOP/index.php?route=product/product&product_id=5")
        // Both link forms, the index.php route with product_id=5 and the /app/product_id:7 path,
        // must be parsed to an Int extra, so 5 and 7 compare equal to the ids.
        assertEquals(5, startedExtra(main, ProductDetailActivity::class.java, "productId"))
        tap(home, "$SHOP/app/product_id:7")
        assertEquals(7, startedExtra(main, ProductDetailActivity::class.java, "productId"))

        tap(home, "$SHOP/app/category_id:21")
        // category_id:21 opens the product list, which must end up showing products 5 and 6 from
        // the test server.
        val list = next(main, ProductListActivity::class.java)
        waitFor("the phones") { list.shownIds().isNotEmpty() }
        assertEquals(setOf(5, 6), list.shownIds().toSet())
    }

    @Test
    fun homeLinksWithoutANativeScreenStayOnTheWeb() {
        val main = launch(MainActivity::class.java)
        val home = main.webIn(R.id.f_main_fl_web)
        // A category or product link whose id is not a number opens as a web page
        for (url in listOf("$SHOP/app/category_id:sale", "$SHOP/index.php?route=product/product&product_id=x")) {
            tap(home, url)
            // The url extra must be the tapped url unchanged, so the web screen loads exactly what
            // was tapped.
            assertEquals(url, startedExtra(main, WebActivity::class.java, "url"))
        }
        // Home pages stay in the tab
        tap(home, "$SHOP/index.php?route=app/home&page=2")
        // No screen was started, and the home web view itself now shows page 2.
        assertNull(shadowOf(main).nextStartedActivity)
        assertEquals("$SHOP/index.php?route=app/home&page=2", shadowOf(home).lastLoadedUrl)
    }

    @Test
    fun discoveryLinksOpenWebActivity() {
        val main = launch(MainActivity::class.java)
        // Tab index 1 is the discovery tab, whose web view sits in discovery_content.
        click(mainTab(main, 1))
        val discovery = main.webIn(R.id.discovery_content)
        assertTrue(shadowOf(discovery).lastLoadedUrl.contains("route=app/discovery"))
        // Its own pages stay in the tab
        tap(discovery, "$SHOP/index.php?route=app/discovery&page=2")
        assertNull(shadowOf(main).nextStartedActivity)
        assertEquals("$SHOP/index.php?route=app/discovery&page=2", shadowOf(discovery).lastLoadedUrl)
        tap(discovery, "$SHOP/index.php?route=information/contact")
        val page = next(main, WebActivity::class.java)
        // The contact page goes to WebActivity, which loads it into its own web_view.
        assertEquals("$SHOP/index.php?route=information/contact", shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }

    private companion object {
        const val SHOP = "http://shop.example"
    }
}
