/*
 * Passes a WebView's scroll changes to one optional Kotlin callback, so callers can react to
 * scrolling without subclassing.
 */
package cn.welrefen.aoyishihe.widget

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class CustomWebView : WebView {

    private var onScrollChangeListener: ((l: Int, t: Int, oldl: Int, oldt: Int) -> Unit)?=null

    constructor(context: Context) : super(context)
    constructor(context: Context, attr: AttributeSet) : super(context, attr)

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Runs after super, with the new and previous scroll offsets; setting another listener
        // replaces the old one.
        onScrollChangeListener?.invoke(l, t, oldl, oldt)
    }

    fun setOnSchollChangedListener(listener: (l: Int, t: Int, oldl: Int, oldt: Int) -> Unit){
        onScrollChangeListener = listener
    }
}
