/*
 * Supplies one pager page per image URL, each a zoomable PhotoView filled by Glide. Each page's
 * view is its own key: instantiateItem adds and returns it, isViewFromObject compares by identity,
 * and destroyItem removes it. The click and long-click callbacks are optional and are read only
 * when an event fires, so they may be set after pages exist.
 */
package cn.welrefen.aoyishihe.ui.product.adapter

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView

class ImageAdapter(context: Context, data: List<String>) : PagerAdapter() {
    private val mContext: Context = context
    private val dataList = data

    /**
     * POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged.
     */
    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }

    override fun getCount(): Int {
        return dataList.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    private var onItemClickListener: ((position: Int) -> Unit)? = null

    fun setOnItemClickListener(onItemClickListener: (position: Int) -> Unit) {
        this.onItemClickListener = onItemClickListener
    }

    private var onItemLongClickListener: ((position: Int) -> Unit)? = null

    fun setOnItemLongClickListener(onItemLongClickListener: (position: Int) -> Unit) {
        this.onItemLongClickListener = onItemLongClickListener
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val url = dataList[position]
        val imageView = PhotoView(mContext)

        Glide.with(mContext)
            .load(url)
            .into(imageView)

        imageView.setOnClickListener {
            onItemClickListener?.invoke(position)
        }

        // Returning true consumes the long press, so the click callback does not also fire for it.
        imageView.setOnLongClickListener {
            onItemLongClickListener?.invoke(position)
            true
        }

        container.addView(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

}
