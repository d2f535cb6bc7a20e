/*
 * Places the visible children in rows that wrap. onMeasure and onLayout walk the children in the
 * same order with the same wrap test, so the rows that onLayout places match the size that
 * onMeasure reserved. Children that are GONE are skipped in both passes. Margins count toward the
 * space each child takes. The layout-param overrides make every child carry MarginLayoutParams,
 * which both passes cast to.
 */
package cn.welrefen.aoyishihe.widget.flowlayout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * Lays its children out from the start, left to right, and wraps to a new row when the next child
 * (with its margins) no longer fits the width. Rows are as tall as their tallest child.
 */
open class FlowLayout : ViewGroup {

    constructor(context: Context) : super(context)
    constructor(context: Context, attr: AttributeSet) : super(context, attr)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        // An UNSPECIFIED width sets no limit, so all children stay on one row. Otherwise the limit
        // is the spec size minus the horizontal padding.
        val maxWidth = if (widthMode == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE
        else MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        var rowWidth = 0
        var rowHeight = 0
        var usedWidth = 0
        var usedHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            // No width or height is marked as used, so each child may claim the whole available
            // space.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val lp = child.layoutParams as MarginLayoutParams
            val childWidth = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val childHeight = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // The rowWidth > 0 check keeps a child wider than the limit on a row of its own
            // instead of leaving an empty row before it. Example: with a limit of 300 and children
            // 120, 120 and 120 wide, the third gives 360 > 300, so it opens a second row. The
            // widest row is then 240.
            if (rowWidth > 0 && rowWidth + childWidth > maxWidth) {
                usedWidth = maxOf(usedWidth, rowWidth)
                usedHeight += rowHeight
                rowWidth = 0
                rowHeight = 0
            }
            rowWidth += childWidth
            rowHeight = maxOf(rowHeight, childHeight)
        }
        // The loop never closes the last row, so that row is folded in here, and then the padding
        // is added.
        usedWidth = maxOf(usedWidth, rowWidth) + paddingLeft + paddingRight
        usedHeight += rowHeight + paddingTop + paddingBottom
        // resolveSize keeps the wanted size under AT_MOST only up to the spec size, and replaces
        // it under EXACTLY.
        setMeasuredDimension(resolveSize(usedWidth, widthMeasureSpec), resolveSize(usedHeight, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The bounds are in the parent's coordinates, so the right limit is taken relative to this
        // view's own left edge.
        val maxRight = r - l - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val lp = child.layoutParams as MarginLayoutParams
            val childWidth = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val childHeight = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // Same rule as in onMeasure: a row that is still empty never wraps. This keeps the
            // layout in step with the measured height.
            if (x > paddingLeft && x + childWidth > maxRight) {
                x = paddingLeft
                y += rowHeight
                rowHeight = 0
            }
            val left = x + lp.leftMargin
            val top = y + lp.topMargin
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
            x += childWidth
            rowHeight = maxOf(rowHeight, childHeight)
        }
    }

    /**
     * Params of any other kind are converted through generateLayoutParams(p), so the casts in both
     * passes hold.
     */
    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is MarginLayoutParams

    override fun generateDefaultLayoutParams(): LayoutParams =
            MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = MarginLayoutParams(context, attrs)

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams = MarginLayoutParams(p)
}
