/*
 * Tests the calling-code picker, both as it returns a region to the sign-in screen and when opened
 * on its own. pickRegion plays the round trip by hand. It opens the activity the caller started,
 * taps one row, and passes the picker's result code and intent back to the caller with
 * receiveResult. This is how the caller's result handler gets called in these tests.
 */
package cn.welrefen.aoyishihe.ui.account

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.ShopTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class RegionSelectTest : ShopTest() {

    /** Picks the region in the given row of the picker that the screen opened, and hands its answer back. */
    private fun pickRegion(from: Activity, row: Int) {
        val picker = next(from, RegionSelectActivity::class.java)
        val list = picker.findViewById<RecyclerView>(R.id.common_rv)
        // The row must be in the adapter and also bound to a view holder, because the click needs
        // its itemView.
        waitFor("the regions") { list.adapter!!.itemCount > row && list.findViewHolderForAdapterPosition(row) != null }
        click(list.findViewHolderForAdapterPosition(row)!!.itemView)
        assert(picker.isFinishing)
        // The picker's own intent is passed as the request, which is how the result is matched to
        // the caller's request.
        shadowOf(from).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    @Test
    fun pickedCallingCodeGoesWithAPhoneSignIn() {
        val screen = launch(SignInActivity::class.java)
        val region = screen.findViewById<TextView>(R.id.sign_in_tv_region)
        // Opens in e-mail mode; the toolbar menu switches to mobile, which shows the region row
        click(screen.findViewById(R.id.v_title_toolbar_tv_menu))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.sign_in_ll_region).visibility)
        // No calling codes loaded yet: the row is a retry button that loads them
        assertEquals(screen.getString(R.string.retry), region.text.toString())
        click(screen.findViewById(R.id.sign_in_ll_region))
        // Once loaded, the row shows the first region with its name and code.
        waitFor("the calling codes") { region.text.toString() == "China (+86)" }

        click(screen.findViewById(R.id.sign_in_ll_region))
        pickRegion(screen, 1)
        // After a pick, the row shows the calling code alone, not the region name.
        assertEquals("+1", region.text.toString())
        screen.findViewById<EditText>(R.id.sign_in_et_account).type("13800138000")
        screen.findViewById<EditText>(R.id.sign_in_et_password).type("demo123")
        click(screen.findViewById(R.id.sign_in_btn))
        // The demo customer's number is Chinese, so +1 does not find it
        waitFor("the error") { lastToast() == "The account or password is wrong" }
        assertFalse(screen.isFinishing)

        click(screen.findViewById(R.id.sign_in_ll_region))
        // Picking row 0 restores the Chinese code. The same number and password then sign in, and
        // the screen closes.
        pickRegion(screen, 0)
        click(screen.findViewById(R.id.sign_in_btn))
        waitFor("the sign-in") { screen.isFinishing }
    }

    @Test
    fun pickerLoadsTheRegionsWhenNoneAreKept() {
        // Opened on its own with no calling codes kept, since ShopTest resets the settings, so the
        // picker must fetch them.
        val picker = launch(RegionSelectActivity::class.java)
        val list = picker.findViewById<RecyclerView>(R.id.common_rv)
        // The server lists four regions. Row 3 is the last one and must be bound before it is
        // read.
        waitFor("the regions") { list.adapter!!.itemCount == 4 && list.findViewHolderForAdapterPosition(3) != null }
        assertEquals("+852", list.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<TextView>(R.id.item_option_tv_value).text.toString())
        click(list.findViewHolderForAdapterPosition(3)!!.itemView)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // The result carries the code without the plus sign, with the region's name as a separate
        // extra.
        assertEquals("852", shadowOf(picker).resultIntent.getStringExtra("regionCode"))
        assertEquals("Hong Kong", shadowOf(picker).resultIntent.getStringExtra("regionName"))
    }
}
