/*
 * Builds views on a plain Robolectric activity to check two widget rules. IconTextView must turn
 * its icon_title_size attribute into pixels as sp. OptionDialog's private maximum height must stay
 * inside the window.
 */
package cn.welrefen.aoyishihe.widget

import android.app.Activity
import android.view.View
import android.widget.TextView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.widget.dialog.OptionDialog
import com.lxj.xpopup.util.XPopupUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class WidgetTest {

    /**
     * JUnit makes a new test instance per method, so each test gets its own freshly set-up
     * activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    @Config(qualifiers = "xxhdpi")
    fun iconTitleTakesItsSizeInSp() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.icon_title, "Cart").addAttribute(R.attr.icon_title_size, "20sp").build()
        val title = ArrayList<View>().also { IconTextView(activity, attrs).findViewsWithText(it, "Cart", View.FIND_VIEWS_WITH_TEXT) }.single()
        // At xxhdpi the scale is 3, so 20sp gives a text size of 60 pixels.
        assertEquals(60f, (title as TextView).textSize)
    }

    @Test
    fun optionSheetStaysWithinTheWindow() {
        // getMaxHeight is private and read by reflection; the height must be positive and below
        // the window height.
        val max = OptionDialog::class.java.getDeclaredMethod("getMaxHeight").apply { isAccessible = true }.invoke(OptionDialog(activity)) as Int
        assertTrue(max in 1 until XPopupUtils.getWindowHeight(activity))
    }
}
