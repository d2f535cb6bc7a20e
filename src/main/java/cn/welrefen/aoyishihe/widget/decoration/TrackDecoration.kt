/*
 * Draws a vertical timeline beside track rows. View type 1 is a header with a 16dp band above it,
 * type 3 the first node, type 4 the last node and any other type a middle node. getItemOffsets
 * reserves the left margin and the gaps, and it stores their sizes in fields that onDraw reads.
 * Each track row then gets a line segment at half the margin and a dot at its vertical center.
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

class TrackDecoration : RecyclerView.ItemDecoration() {
    private var width = 0
    private val paint = Paint()
    private var radius = 0
    private var headerHeight = 0
    private var height = 0
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val holder = parent.getChildViewHolder(view)
        when (holder.itemViewType) {
            // header row
            1 -> {
                headerHeight = DimensionCompat.dp2px(parent.context, 16f)
                outRect.set(0, headerHeight, 0, 0)
            }
            // first track node
            3 -> {
                width = DimensionCompat.dp2px(parent.context, 60f)
                // The first node gets no top gap and does not set radius.
                outRect.set(width, 0, DimensionCompat.dp2px(parent.context, 8f), 0)
            }
            // last track node
            4 -> {
                width = DimensionCompat.dp2px(parent.context, 60f)
                height = DimensionCompat.dp2px(parent.context, 12f)
                // The last node also gets a 12dp gap below it, where the track ends.
                outRect.set(width, height, DimensionCompat.dp2px(parent.context, 8f), DimensionCompat.dp2px(parent.context, 12f))
                radius = DimensionCompat.dp2px(parent.context, 3f)
            }
            else -> {
                width = DimensionCompat.dp2px(parent.context, 60f)
                height = DimensionCompat.dp2px(parent.context, 12f)
                outRect.set(width, height, DimensionCompat.dp2px(parent.context, 8f), 0)
                radius = DimensionCompat.dp2px(parent.context, 3f)
            }
        }
        paint.isAntiAlias = true
        paint.strokeWidth = DimensionCompat.dp2px(parent.context, 1f).toFloat()
        paint.style = Paint.Style.FILL
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val holder = parent.getChildViewHolder(child)
            when (holder.itemViewType) {
                1 -> {
                    // The color is set for each child because one paint is shared by the header
                    // bands, the lines and the dots.
                    paint.color = ContextCompat.getColor(parent.context, R.color.bg_color)
                    // Fills the 16dp gap reserved above the header.
                    c.drawRect(Rect(0, child.top - headerHeight, child.width, child.top), paint)
                }
                else -> {
                    paint.color = ContextCompat.getColor(parent.context, R.color.text_default)
                    // At density 3, width is 180px, so the line and the dots sit at x = 90.
                    var startX = width / 2
                    // Starting at the top of the 12dp gap joins this segment to the end of the row
                    // above it.
                    var top = child.top - height
                    var bottom = child.bottom
                    val circleX = width / 2
                    val circleY = child.top + (child.bottom - child.top) / 2
                    when (holder.itemViewType) {
                        // the line ends at the center of the last node
                        4 -> {
                            bottom = child.top + (child.bottom - child.top) / 2
                        }
                        // the line starts at the center of the first node
                        3 -> {
                            top = child.top + (child.bottom - child.top) / 2
                            bottom = child.bottom
                        }
                        else -> {
                        }
                    }
                    c.drawLine(startX.toFloat(), top.toFloat(), startX.toFloat(), bottom.toFloat(), paint)
                    // Only the first node's dot uses the theme color, and it is drawn after its
                    // line.
                    if (holder.itemViewType == 3) {
                        paint.color = ContextCompat.getColor(parent.context, R.color.themeColor)
                    }
                    // radius stays 0 until a type-4 or middle row has been measured, so a first
                    // node drawn before that gets no visible dot.
                    c.drawCircle(circleX.toFloat(), circleY.toFloat(), radius.toFloat(), paint)
                }
            }
        }
    }
}
