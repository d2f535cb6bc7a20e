/*
 * Converts density-independent pixels to whole screen pixels for a context.
 */
package cn.welrefen.aoyishihe.compat

import android.content.Context

object DimensionCompat {
    /**
     * Adding 0.5 before truncating rounds to the nearest pixel. For example, at density 2.625, 10
     * dp gives 26.25 + 0.5 = 26.75, which truncates to 26 px.
     */
    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
