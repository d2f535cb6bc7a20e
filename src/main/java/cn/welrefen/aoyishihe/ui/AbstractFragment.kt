/*
 * Base fragment that inflates a layout chosen by the subclass and calls its two setup hooks in
 * lifecycle order: initFragment once the view exists, then initView once the host activity is
 * created. It also gives subclasses shared helpers. These are a lazily created loading dialog,
 * keyboard control, activity launching with optional extras and request codes, and a collection of
 * Rx subscriptions that is disposed together when the fragment detaches.
 */
package cn.welrefen.aoyishihe.ui

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.content.Intent

import cn.welrefen.aoyishihe.utils.preferences.AppPreferences
import cn.welrefen.aoyishihe.widget.dialog.LoadingDialog

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class AbstractFragment : Fragment() {

    // --------------------------------------- Fields ------------------------------------------------------------------

    /**
     * 接收订阅事件集合
     */
    private val rxEvents = CompositeDisposable()
    /**
     * If you need a loading dialog, call showLoadingDialog()
     */
    private var loadingDialog: LoadingDialog? = null

    // -------------------------------------- Abstract Methods ---------------------------------------------------------

    protected abstract fun setContentLayout(): Int

    protected abstract fun initFragment()

    protected abstract fun initView()

    // -------------------------------------- Fragment Methods ---------------------------------------------------------

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(setContentLayout(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView has inflated the layout, so view lookups in initFragment find
        // the inflated views, and it runs before initView.
        initFragment()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // onActivityCreated follows onViewCreated, so initView always runs after initFragment and
        // can rely on what initFragment set up.
        initView()
    }

    // --------------------------------------- Helper Methods ----------------------------------------------------------

    /**
     * Describe handle the event of RxBus
     *
     * @param event The type of rxBus event
     */
    protected fun subscribeEvent(event: Disposable) {
        // Once onDetach has disposed the composite, RxJava disposes any Disposable added
        // afterwards at once, so a subscription made after detaching never stays active.
        rxEvents.add(event)
    }

    protected fun isLogin(): Boolean = AppPreferences.instance.isLogin

    /**
     * show the loading dialog in the fragment
     */
    fun showLoadingDialog() {
        // The dialog is created from the fragment's context on the first call and reused
        // afterwards, and show is skipped while it is already visible, so repeated calls do not
        // stack dialogs.
        loadingDialog?.let {
            if (!it.isShowing) loadingDialog?.show()
        } ?: run {
            loadingDialog = LoadingDialog(context!!)
            loadingDialog?.show()
        }
    }

    /**
     * hide the loading dialog in the fragment
     */
    protected fun dismissLoadingDialog() {
        // Dismisses only a dialog that is currently showing; when no dialog has been made yet, one
        // is created from the context and dismissed straight away.
        loadingDialog?.let {
            if (it.isShowing) loadingDialog?.dismiss()
        } ?: run {
            loadingDialog = LoadingDialog(context!!)
            loadingDialog?.dismiss()
        }
    }

    /**
     * hide keyboard method
     */
    protected fun hideKeyboard() {
        val inputManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // peekDecorView returns the decor view only if it already exists, so no window view is
        // created just to read its token.
        val windowToken = activity?.window?.peekDecorView()?.windowToken
        inputManager.hideSoftInputFromWindow(windowToken, 0)
    }

    /**
     * show keyboard method
     */
    protected fun showKeyboard() {
        val inputManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // toggleSoftInput flips the keyboard's current state, so calling this while the keyboard
        // is already shown hides it.
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    /**
     * Code that redirects to an activity
     */
    fun launchActivity(targetActivity: Class<*>) {
        this.startActivity(Intent(activity, targetActivity))
    }

    fun launchActivity(targetActivity: Class<*>, bundle: Bundle) {
        val intent = Intent(activity, targetActivity)
        // The bundle's entries are copied into the intent as extras, which the target activity
        // reads back from its own intent.
        intent.putExtras(bundle)
        this.startActivity(intent)
    }

    protected fun launchActivityForResult(targetActivity: Class<*>, requestCode: Int) {
        val intent = Intent(activity, targetActivity)
        // The result comes back to this fragment's onActivityResult carrying the same requestCode.
        this.startActivityForResult(intent, requestCode)
    }

    protected fun launchActivityForResult(targetActivity: Class<*>, bundle: Bundle, requestCode: Int) {
        val intent = Intent(activity, targetActivity)
        intent.putExtras(bundle)
        this.startActivityForResult(intent, requestCode)
    }

    /**
     * The fragment's view; it throws before onCreateView or after onDestroyView.
     */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    // --------------------------------------- LifeCycle Methods -------------------------------------------------------

    override fun onDetach() {
        // Disposed before super.onDetach so that every subscribed event stops being delivered once
        // the fragment leaves its activity.
        rxEvents.dispose()
        super.onDetach()
    }
}
