/*
 * Base for centred popups on XPopup's CenterPopupView. A subclass supplies its layout through
 * setContentLayout, which getImplLayoutId forwards. Callers use showDialog, which wraps this view
 * in an XPopup builder with default settings and shows it.
 */
package cn.welrefen.aoyishihe.widget.dialog.base

import android.content.Context
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.CenterPopupView

/**
 *  @Description: 中间对话框
 *  不要调用show()方法(否则会出现NullPointException),调用showDialog()
 */
abstract class AbstractCenterDialog constructor(context: Context) : CenterPopupView(context) {
	abstract fun setContentLayout(): Int
	
	override fun getImplLayoutId(): Int {
		return setContentLayout()
	}
	
	fun showDialog() {
		XPopup.Builder(context).asCustom(this).show()
	}
	
	@Deprecated(
			"This method will throws NullPointException,call showDialog() instead",
			replaceWith = ReplaceWith("super.show()", "com.lxj.xpopup.core.CenterPopupView")
	)
	override fun show(): BasePopupView {
		return super.show()
	}
}
