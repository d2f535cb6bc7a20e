/*
 * Builds the title bar by inflating one layout into this FrameLayout and keeping three of its text
 * views, one per slot. Both constructors run initView, which is the only place the lateinit view
 * fields are set, so every setter depends on it having run first. Each public method then writes
 * straight into one of those views: text from a resource id or a CharSequence, a click listener,
 * or the start icon.
 */
package cn.welrefen.aoyishihe.widget

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.compat.DimensionCompat

/**
 * Title bar of the screens: a navigation item (icon and text) at the start, a centred title and a
 * text menu at the end. The navigation item shows the back icon until it is changed.
 */
class TitleToolbar : FrameLayout {

    private lateinit var navigationView: TextView
    private lateinit var titleView: TextView
    private lateinit var menuView: TextView

    constructor(context: Context) : super(context) { initView(context) }
    constructor(context: Context, attr: AttributeSet) : super(context, attr) { initView(context) }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.view_title_toolbar, this)
        navigationView = findViewById(R.id.v_title_toolbar_tv_nav)
        titleView = findViewById(R.id.v_title_toolbar_tv_title)
        menuView = findViewById(R.id.v_title_toolbar_tv_menu)
        // Gives the bar a floor of 48 dp, converted to pixels, so it keeps that height even when
        // all three texts are empty.
        minimumHeight = DimensionCompat.dp2px(context, 48f)
        setBackgroundColor(ContextCompat.getColor(context, R.color.base_white))
    }

    fun setTitle(resId: Int) { titleView.setText(resId) }

    fun setTitle(title: CharSequence) { titleView.text = title }

    fun setMenuText(resId: Int) { menuView.setText(resId) }

    fun setMenuText(text: CharSequence) { menuView.text = text }

    fun setMenuOnClickListener(listener: (View) -> Unit) {
        menuView.setOnClickListener(listener)
    }

    /**
     * 0 removes the icon.
     */
    fun setNavigationIcon(resId: Int) {
        // A resId of 0 is not looked up as a resource; it becomes a null drawable, which clears
        // the start slot.
        val icon = if (resId == 0) null else ContextCompat.getDrawable(context, resId)
        // The relative variant puts the icon on the start side, which is the right in
        // right-to-left layouts. The intrinsic-bounds form sizes it from the drawable itself.
        navigationView.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null)
    }

    fun setNavigationText(resId: Int) { navigationView.setText(resId) }

    fun setNavigationText(text: CharSequence) { navigationView.text = text }

    fun setNavigationOnClickListener(listener: (View) -> Unit) {
        navigationView.setOnClickListener(listener)
    }
}
