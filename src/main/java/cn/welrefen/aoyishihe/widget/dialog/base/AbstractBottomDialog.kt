/*
 * Base for bottom popups on XPopup's BottomPopupView. A subclass gives its layout resource through
 * setContentLayout, and getImplLayoutId hands it to the library. showDialog is the entry point,
 * and any dismiss callback runs after the library's own dismiss handling.
 */
package cn.welrefen.aoyishihe.widget.dialog.base

import android.content.Context
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView

/**
 *  @Description: 底部对话框
 *  不要调用show()方法(否则会出现NullPointException),调用showDialog()
 */
abstract class AbstractBottomDialog constructor(context: Context) : BottomPopupView(context) {
	private var onDismissListener: (() -> Unit)? = null
	
	abstract fun setContentLayout(): Int
	
	override fun getImplLayoutId(): Int {
		return setContentLayout()
	}
	
	fun showDialog() {
		XPopup.Builder(context)
				.asCustom(this)
				.apply {
					// This is set on the popup that asCustom built, before show(), so the sheet
					// cannot be dragged down to close it.
					popupInfo.enableDrag = false
				}
				.show()
	}
	
	@Deprecated(
			"This method will throws NullPointException,call showDialog() instead",
			replaceWith = ReplaceWith("super.show()",
					"com.lxj.xpopup.core.BottomPopupView")
	)
	override fun show(): BasePopupView {
		return super.show()
	}
	
	fun setOnDismissListener(listener: () -> Unit) {
		onDismissListener = listener
	}
	
	/**
	 * super runs first, so the stored listener fires only after the library's dismiss handling.
	 */
	override fun onDismiss() {
		super.onDismiss()
		onDismissListener?.invoke()
	}
}
