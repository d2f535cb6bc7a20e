/*
 * Fills a FlowLayout with one clickable TextView label per string and rebuilds every label
 * whenever new data arrives. setData copies the list into its own buffer and recreates all
 * children. Each label's click reports its view and string to the single registered listener.
 */
package cn.welrefen.aoyishihe.widget

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutCompat
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.compat.DimensionCompat
import cn.welrefen.aoyishihe.widget.flowlayout.FlowLayout

class LabelFlowLayout:FlowLayout {

    private var listener:((view: View, text: String)->Unit)? = null
    /**
     * Own copy of the last list passed in, so later changes to the caller's list leave the labels'
     * data unchanged.
     */
    private var dataList = ArrayList<String>()

    constructor(context: Context):super(context)
    constructor(context: Context, attr: AttributeSet):super(context, attr)

    fun setOnItemClickListener(listener:(view: View, text: String)->Unit){ this.listener = listener }

    fun setData(dataList:List<String>){
        this.dataList.clear()
        this.dataList.addAll(dataList)
        initView()
    }

    private fun initView(){
        // Clears all children first, so repeated setData calls replace labels instead of appending
        // them. Duplicate strings still get one label each.
        removeAllViews()
        dataList.forEach { addItemView(it) }
    }

    private fun addItemView(text: String){
        val padding = DimensionCompat.dp2px(context, 6F)
        val margin = DimensionCompat.dp2px(context, 4F)
        val tv = TextView(getContext()).apply {
            layoutParams = LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                setMargins(margin, margin, margin, margin)
            }
            setPadding(padding, padding, padding, padding)
            setText(text)
            background = ContextCompat.getDrawable(context, R.drawable.selector_product_options_bg)
            // The same selector resource serves as both background and text colour state list, so
            // both follow the label's state.
            setTextColor(ContextCompat.getColorStateList(context, R.drawable.selector_product_options_bg))
            setOnClickListener {
                // The listener is read at click time, so one set after setData still reaches
                // labels that already exist; with none set, clicks do nothing.
                listener?.invoke(it, text)
            }
        }
        addView(tv)
    }



}
