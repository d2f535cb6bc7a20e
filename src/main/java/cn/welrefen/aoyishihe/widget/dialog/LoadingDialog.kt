package cn.welrefen.aoyishihe.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle

import cn.welrefen.aoyishihe.R

/**
 * Small "loading" dialog shown while a request runs; a touch outside does not close it.
 */
class LoadingDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading)
        // A transparent window background lets only the layout's own shape show, with no default
        // dialog frame around it.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Only outside touches are blocked; setCancelable is not called, so back can still cancel.
        setCanceledOnTouchOutside(false)
    }
}
