/*
 * A FrameLayout that inflates a placeholder image and text into itself, then offers setters and
 * show/hide toggles. Each setter looks up its child by id on every call, so view_empty must
 * contain v_empty_img as an ImageView and v_empty_tv as a TextView.
 */
package cn.welrefen.aoyishihe.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import cn.welrefen.aoyishihe.R

class EmptyView : FrameLayout {

    constructor(context: Context) : super(context){ initView(context) }
    constructor(context: Context, attr: AttributeSet) : super(context, attr){ initView(context) }
    constructor(context: Context, attr: AttributeSet, defStyleAttr:Int) : super(context, attr, defStyleAttr){ initView(context) }

    private fun initView(context: Context){
        // Inflating with this as root attaches the layout's views as children. Every constructor
        // does this before any setter can run.
        LayoutInflater.from(context).inflate(R.layout.view_empty, this)
    }

    fun setIcon(resId: Int){
        findViewById<ImageView>(R.id.v_empty_img).setImageResource(resId)
    }

    fun setIcon(bitmap: Bitmap){
        findViewById<ImageView>(R.id.v_empty_img).setImageBitmap(bitmap)
    }

    fun setIcon(drawable: Drawable?){
        findViewById<ImageView>(R.id.v_empty_img).setImageDrawable(drawable)
    }

    fun setText(resId: Int){
        findViewById<TextView>(R.id.v_empty_tv).setText(resId)
    }

    fun setText(charSequence: CharSequence){
        findViewById<TextView>(R.id.v_empty_tv).setText(charSequence)
    }

    fun show(){
        // INVISIBLE and GONE both become VISIBLE. hide only acts on VISIBLE and always moves it to
        // GONE, so the view then takes no layout space.
        if (visibility == View.GONE || visibility == View.INVISIBLE){
            visibility = View.VISIBLE
        }
    }

    fun hide(){
        if (visibility == View.VISIBLE){
            visibility = View.GONE
        }
    }

}
