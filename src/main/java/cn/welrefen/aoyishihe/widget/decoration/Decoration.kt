package cn.welrefen.aoyishihe.widget.decoration

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Divider of px pixels after every item but the last, painted in color (0 leaves a plain gap).
 * Horizontal dividers sit below the items of a vertical list or grid; with isHorizontal false they
 * sit at the end of the items of a horizontal list. With isHasHeader the first item, the header,
 * gets no divider.
 */
class Decoration(
        color: Int,
        private val px: Int,
        private val isHorizontal: Boolean = true,
        private val isHasHeader: Boolean = false
) : RecyclerView.ItemDecoration() {

    /**
     * Inside apply, a bare color is the constructor parameter, which wins over the Paint property;
     * this.color is the Paint's.
     */
    private val paint = Paint().apply {
        this.color = color
        style = Paint.Style.FILL
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (!hasDivider(view, parent, state)) {
            // Items without a divider reserve no space, so the last item sits flush with the
            // list's end.
            outRect.set(0, 0, 0, 0)
        } else if (isHorizontal) {
            // The space reserved here is where onDraw paints: below the item for horizontal
            // dividers, to its right for vertical ones.
            outRect.set(0, 0, 0, px)
        } else {
            outRect.set(0, 0, px, 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // A color of 0 paints nothing, so drawing is skipped; getItemOffsets still leaves the gap.
        if (paint.color == 0) return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!hasDivider(child, parent, state)) continue
            if (isHorizontal) {
                // The divider is as wide as the child and px tall from its bottom edge; with
                // bottom 200 and px 2 it fills 200 to 202.
                c.drawRect(child.left.toFloat(), child.bottom.toFloat(), child.right.toFloat(), (child.bottom + px).toFloat(), paint)
            } else {
                c.drawRect(child.right.toFloat(), child.top.toFloat(), (child.right + px).toFloat(), child.bottom.toFloat(), paint)
            }
        }
    }

    private fun hasDivider(view: View, parent: RecyclerView, state: RecyclerView.State): Boolean {
        val position = parent.getChildAdapterPosition(view)
        // Views being removed or not yet bound have no adapter position, so they get no divider.
        if (position == RecyclerView.NO_POSITION) return false
        if (isHasHeader && position == 0) return false
        // Uses state.itemCount, not childCount, so only the adapter's last item has no divider,
        // not the last one on screen. With 5 items, positions 0 to 3 get one.
        return position < state.itemCount - 1
    }
}
