package cn.welrefen.aoyishihe.widget.decoration

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Even spacing for grids: every item gets px on each side, so neighbours sit 2 * px apart and px
 * from the list's edges.
 */
class GridDecoration(private val px: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Every position gets the same offsets, so no item needs its span index or its column.
        outRect.set(px, px, px, px)
    }
}
