/*
 * Separates groups of order-detail rows: wherever two adjacent rows have different view types, the
 * lower row is pushed down by a 10dp gap, and a band in the background color is drawn in that gap.
 * getItemOffsets sets the gap height and the paint, and onDraw reads them, so drawing relies on an
 * offset pass having run first.
 */
package cn.welrefen.aoyishihe.widget.decoration

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.compat.DimensionCompat
import cn.welrefen.aoyishihe.utils.LogUtil

class OrderDetailDecoration : RecyclerView.ItemDecoration() {
    private var topHeight = 0
    private val paint = Paint()
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        LogUtil.d("decoration", "getItemOffsets")
        // Recomputed on every call from the parent's context; at density 2 this is 20px.
        topHeight = DimensionCompat.dp2px(parent.context, 10f)
        // Looks for the given view among the attached children. If it is the first child or is not
        // attached yet, outRect keeps what super set.
        for (i in 0 until parent.childCount) {
            // Only the pair that ends in the given view sets its offset. The last child has no
            // following row to compare with, so it is skipped; this also keeps i + 1 within childCount.
            if (i != parent.childCount - 1 && parent.getChildAt(i + 1) == view) {
                val currentViewHolder = parent.getChildViewHolder(parent.getChildAt(i))
                val nextViewHolder = parent.getChildViewHolder(parent.getChildAt(i + 1))
                if (currentViewHolder.itemViewType != nextViewHolder.itemViewType) {
                    outRect.set(0, topHeight, 0, 0)
                    LogUtil.d("decoration", "TRUE")
                } else {
                    outRect.set(0, 0, 0, 0)
                    LogUtil.d("decoration", "FALSE")
                }
            }
        }
        paint.isAntiAlias = true
        // The stroke is as thick as the gap, so a line drawn through the gap's middle fills it.
        paint.strokeWidth = topHeight.toFloat()
        paint.color = ContextCompat.getColor(parent.context, R.color.bg_color)
        paint.style = Paint.Style.FILL

    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        for (i in 0 until parent.childCount) {
            if (i != parent.childCount - 1) {
                val child = parent.getChildAt(i)
                val currentViewHolder = parent.getChildViewHolder(child)
                val nextViewHolder = parent.getChildViewHolder(parent.getChildAt(i + 1))
                if (currentViewHolder.itemViewType != nextViewHolder.itemViewType) {
                    // With topHeight at 20px, the line sits 10px below the child's bottom, and its
                    // 20px stroke covers the space from that bottom down to the next row's top.
                    c.drawLine(0f, (child.y + child.height + topHeight / 2), child.width.toFloat(), (child.y + child.height + topHeight / 2), paint)
                }
            }
        }
    }
}
