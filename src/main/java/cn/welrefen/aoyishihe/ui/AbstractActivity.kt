package cn.welrefen.aoyishihe.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.utils.preferences.AppPreferences
import cn.welrefen.aoyishihe.widget.TitleToolbar
import cn.welrefen.aoyishihe.widget.dialog.LoadingDialog

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Base screen: subclasses supply a layout id, optional setup in initActivity and view wiring in
 * initView. The layout is placed below a hidden TitleToolbar (R.id.abstract_tool_bar) that
 * showToolbar() reveals; Rx subscriptions registered here are disposed in onDestroy.
 */
abstract class AbstractActivity : AppCompatActivity() {

    // --------------------------------------- Fields ------------------------------------------------------------------

    private val rxEvents = CompositeDisposable()
    private var loadingDialog: LoadingDialog? = null
    private var onActivityResultListener: ((Int, Int, Intent?) -> Unit)? = null

    /**
     * Height of the system status bar in pixels, 0 when the system does not tell it.
     */
    val statusBarHeight: Int
        get() {
            // "status_bar_height" is a framework dimen looked up by name. getIdentifier returns 0
            // when it is not found.
            val id = resources.getIdentifier("status_bar_height", "dimen", "android")
            return if (id > 0) resources.getDimensionPixelSize(id) else 0
        }

    // -------------------------------------- Abstract Methods ---------------------------------------------------------

    protected abstract fun setContentLayout(): Int

    protected abstract fun initView()

    protected open fun initActivity() {}

    // --------------------------------------- LifeCycle Methods -------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The frame layout is set first. The subclass layout is then inflated into
        // abstract_fl_content.
        setContentView(R.layout.activity_abstract)
        val content = findViewById<ViewGroup>(R.id.abstract_fl_content)
        layoutInflater.inflate(setContentLayout(), content)
        // A screen whose own layout holds an abstract_tool_bar uses that one instead of the frame's.
        if (content.findViewById<View>(R.id.abstract_tool_bar) != null) {
            // Child 0 of abstract_ll_root is taken to be the frame's toolbar. Once it is removed,
            // findViewById(R.id.abstract_tool_bar) in showToolbar finds the screen's own toolbar.
            findViewById<ViewGroup>(R.id.abstract_ll_root).removeViewAt(0)
        }
        // initActivity runs before initView, so whatever it sets up is ready when the views are
        // wired.
        initActivity()
        initView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded whatever its request code; the listener does its own
        // filtering.
        onActivityResultListener?.invoke(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Subscriptions are disposed before super so that no Rx callback touches the views of a
        // destroyed screen. The dialog is dismissed so its window does not outlive the activity.
        rxEvents.dispose()
        loadingDialog?.dismiss()
        super.onDestroy()
    }

    // --------------------------------------- Helper Methods ----------------------------------------------------------

    /**
     * White status bar with dark icons, matching the white toolbar.
     */
    protected fun immersiveStyle() {
        window.statusBarColor = Color.WHITE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M). Below that, the icons
            // keep their default colour.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    /**
     * Transparent status bar with the layout drawn below it; the screen pads by statusBarHeight.
     */
    protected fun immersiveStatus() {
        window.statusBarColor = Color.TRANSPARENT
        // LAYOUT_STABLE keeps the reported insets fixed while the system bars show and hide.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    /**
     * Shows the toolbar; its navigation item closes the screen.
     */
    protected fun showToolbar() {
        val toolbar = findViewById<TitleToolbar>(R.id.abstract_tool_bar)
        toolbar.visibility = View.VISIBLE
        toolbar.setNavigationOnClickListener { finish() }
    }

    /**
     * Registers an Rx subscription to be disposed with the screen.
     */
    fun subscribeEvent(event: Disposable) {
        // Once onDestroy has disposed rxEvents, CompositeDisposable.add disposes any newly added
        // subscription at once.
        rxEvents.add(event)
    }

    /**
     * One listener at a time; it gets every onActivityResult of this screen.
     */
    fun setOnActivityResultListener(listener: (Int, Int, Intent?) -> Unit) {
        onActivityResultListener = listener
    }

    protected fun isLogin(): Boolean = AppPreferences.instance.isLogin

    fun showLoadingDialog() {
        // A single dialog is created lazily and reused. show() is skipped while it is already up.
        val dialog = loadingDialog ?: LoadingDialog(this).also { loadingDialog = it }
        if (!dialog.isShowing) dialog.show()
    }

    fun dismissLoadingDialog() {
        loadingDialog?.let { if (it.isShowing) it.dismiss() }
    }

    protected fun hideKeyboard() {
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // peekDecorView does not create the decor view, so the token is null until one exists.
        inputManager.hideSoftInputFromWindow(window.peekDecorView()?.windowToken, 0)
    }

    fun launchActivity(targetActivity: Class<*>) {
        startActivity(Intent(this, targetActivity))
    }

    fun launchActivity(targetActivity: Class<*>, bundle: Bundle) {
        startActivity(Intent(this, targetActivity).putExtras(bundle))
    }

    protected fun launchActivityForResult(targetActivity: Class<*>, requestCode: Int) {
        startActivityForResult(Intent(this, targetActivity), requestCode)
    }

    protected fun launchActivityForResult(targetActivity: Class<*>, bundle: Bundle, requestCode: Int) {
        startActivityForResult(Intent(this, targetActivity).putExtras(bundle), requestCode)
    }
}
