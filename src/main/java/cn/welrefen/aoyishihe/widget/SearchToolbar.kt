/*
 * A horizontal search bar inflated from view_search_toolbar, made of a navigation icon, an
 * editable search box and a menu icon. Both constructors run initView, which inflates the layout
 * into this view and looks up the three children. It also sets a 48 dp minimum height and a white
 * background. Every setter only changes one of those children.
 */
package cn.welrefen.aoyishihe.widget

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.compat.DimensionCompat

/**
 * Search bar: navigation icon, the search box (IME action "search") and an optional menu icon,
 * hidden until setMenuIcon is called.
 */
class SearchToolbar : LinearLayout {

    /**
     * editText is public so screens can read the query and attach listeners, but only this class
     * assigns it.
     */
    lateinit var editText: EditText
        private set
    private lateinit var navigationView: ImageView
    private lateinit var menuView: ImageView

    constructor(context: Context) : super(context) { initView(context) }
    constructor(context: Context, attr: AttributeSet) : super(context, attr) { initView(context) }

    private fun initView(context: Context) {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_search_toolbar, this)
        editText = findViewById(R.id.v_search_toolbar_et)
        navigationView = findViewById(R.id.v_search_toolbar_img_nav)
        menuView = findViewById(R.id.v_search_toolbar_img_menu)
        // 48 dp is converted to pixels for the device's screen density.
        minimumHeight = DimensionCompat.dp2px(context, 48f)
        setBackgroundColor(ContextCompat.getColor(context, R.color.base_white))
    }

    fun setHint(resId: Int) { editText.setHint(resId) }

    fun setNavigationIcon(resId: Int) { navigationView.setImageResource(resId) }

    fun setNavigationOnClickListener(listener: (View) -> Unit) {
        navigationView.setOnClickListener(listener)
    }

    /**
     * Setting an icon also makes the menu view visible. A click listener set without an icon does
     * not show it.
     */
    fun setMenuIcon(resId: Int) {
        menuView.setImageResource(resId)
        menuView.visibility = View.VISIBLE
    }

    fun setMenuOnClickListener(listener: (View) -> Unit) {
        menuView.setOnClickListener(listener)
    }
}
