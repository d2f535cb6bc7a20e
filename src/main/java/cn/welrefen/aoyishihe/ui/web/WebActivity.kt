/*
 * Shows the page named in the "url" extra in a WebView with JavaScript and DOM storage turned on,
 * and the toolbar title follows each page's title. The back key first walks back through the page
 * history. The lifecycle callbacks resume, pause and destroy the WebView together with the screen.
 */
package cn.welrefen.aoyishihe.ui.web

import android.arch.lifecycle.LifecycleOwner
import android.view.KeyEvent
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.widget.TitleToolbar

import kotlinx.android.synthetic.main.activity_web.*

/**
 * desc   : 网页, shows the page given in the "url" extra; the toolbar title follows the page title.
 */
class WebActivity : ArchActivity<WebViewModel>() {

    override fun setContentLayout(): Int = R.layout.activity_web

    override fun initView() {
        immersiveStyle()
        showToolbar()
        val toolbar = findViewById<TitleToolbar>(R.id.abstract_tool_bar)

        web_view.settings.javaScriptEnabled = true
        web_view.settings.domStorageEnabled = true
        // Links open inside this screen rather than in another app.
        web_view.webViewClient = WebViewClient()
        web_view.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // A null title sets an empty toolbar title.
                toolbar.setTitle(title ?: "")
            }
        }

        val url = intent.extras?.getString("url")
        // A missing or blank url loads nothing, leaving the WebView empty.
        if (!url.isNullOrBlank()) web_view.loadUrl(url)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back steps through the page history first.
        if (keyCode == KeyEvent.KEYCODE_BACK && web_view.canGoBack()) {
            web_view.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume(owner: LifecycleOwner) {
        // The WebView is resumed and paused together with the screen.
        web_view.onResume()
    }

    override fun onPause(owner: LifecycleOwner) {
        web_view.onPause()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // The WebView is destroyed with the screen and must not be used after this call.
        web_view.destroy()
    }
}
