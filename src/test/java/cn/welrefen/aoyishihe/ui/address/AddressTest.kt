/*
 * Drives the address list and edit screens as a user would, and checks that adding, editing,
 * deleting and choosing a default address each show up in the list. The test clicks a control on
 * the list, and edit then works the edit screen that the list started. edit saves the form and
 * passes its OK result back to the list by hand, because the test host does not deliver activity
 * results on its own. rows lays a list out so that its children exist before titles and defaults
 * read them. A second test checks that the form refuses missing input and stays open.
 */
package cn.welrefen.aoyishihe.ui.address

import android.app.Activity
import android.content.DialogInterface
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.ShopTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class AddressTest : ShopTest() {

    private fun rows(rv: RecyclerView): List<View> {
        // With no animator, data changes reach the children at the next layout rather than after
        // an animation that nothing here runs.
        rv.itemAnimator = null
        // Measuring and laying out at a fixed 1080 by 1920 makes the RecyclerView bind and attach
        // its rows; a list that was never laid out has no children to read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        // Only rows that fit in the 1920-high area are attached, so a longer list would be cut
        // short here.
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun titles(list: AddressListActivity) =
        rows(list.findViewById(R.id.common_rv)).map { it.findViewById<TextView>(R.id.item_address_title).text.toString() }

    /**
     * The check view's selected state marks the default, so [true, false] means the first row is
     * the default address.
     */
    private fun defaults(list: AddressListActivity) =
        rows(list.findViewById(R.id.common_rv)).map { it.findViewById<View>(R.id.item_address_check).isSelected }

    /** Fills the edit screen, picks the region through its dialog when given, saves, and hands the result to the list. */
    private fun edit(list: AddressListActivity, name: String, vararg region: String) {
        // The caller clicks first, either the toolbar's menu or a row's edit control, so that this
        // edit screen is the one the list started.
        val edit = next(list, AddressEditActivity::class.java)
        edit.findViewById<EditText>(R.id.address_edit_et_name).type(name)
        edit.findViewById<EditText>(R.id.address_edit_et_telephone).type("13900001111")
        edit.findViewById<EditText>(R.id.address_edit_et_address1).type("1 Long Street")
        // With no region given, the form keeps the region it already holds, as when editing a
        // prefilled address.
        if (region.isNotEmpty()) {
            click(edit.findViewById(R.id.address_edit_ll_region))
            for (place in region) {
                // The dialog's list is looked up again for every place, since picking one changes
                // what the dialog shows.
                waitFor("region dialog") { ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.dialog_region_rv) != null }
                val rv = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.dialog_region_rv)
                // Matches the exact title; first throws if the place is not among the laid-out
                // rows.
                click(rows(rv).first { it.findViewById<TextView>(R.id.item_option_tv_title).text == place })
            }
            // The picked places read joined by spaces, e.g. "China Beijing".
            assertEquals(region.joinToString(" "), edit.findViewById<TextView>(R.id.address_edit_tv_region).text.toString())
        } else {
            // Without a fresh pick, saving waits for the view model's region data, so the
            // prefilled region is resolved before the save.
            waitFor("region ids") { edit.viewModel.regionData.value != null }
        }
        click(edit.findViewById(R.id.address_edit_btn_save))
        waitFor("saved address") { edit.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        // Hands the edit screen's OK result to the list, and the waits that follow depend on it.
        shadowOf(list).receiveResult(edit.intent, Activity.RESULT_OK, null)
    }

    @Test
    fun addEditDeleteAndMakeDefault() {
        signIn()
        val list = launch(AddressListActivity::class.java)
        // The list must show its empty view before anything is added.
        waitFor("empty list") { list.findViewById<View>(R.id.common_v_empty).visibility == View.VISIBLE }

        // Add two addresses; the first one becomes the default
        click(list.findViewById(R.id.v_title_toolbar_tv_menu))
        edit(list, "Alice", "China", "Beijing")
        waitFor("one address") { titles(list).size == 1 }
        click(list.findViewById(R.id.v_title_toolbar_tv_menu))
        edit(list, "Bob", "United States", "California")
        waitFor("two addresses") { titles(list).size == 2 }
        // The address added first stays the default after the second is added.
        assertEquals(listOf(true, false), defaults(list))

        // Edit the first: the form comes filled in, the region ids are looked up again
        click(rows(list.findViewById(R.id.common_rv))[0].findViewById(R.id.item_address_ll_edit))
        // No region is passed, so the edited address keeps the region it already had.
        edit(list, "Carol")
        waitFor("edited address") { titles(list)[0].startsWith("Carol") }

        // Make the second the default
        click(rows(list.findViewById(R.id.common_rv))[1].findViewById(R.id.item_address_check))
        waitFor("new default") { defaults(list) == listOf(false, true) }
        // Making it the default again keeps its tick
        val answer = list.viewModel.defaultAddressData.value
        click(rows(list.findViewById(R.id.common_rv))[1].findViewById(R.id.item_address_check))
        // A new answer object (!==) shows that the repeated request came back, even though the
        // ticks look the same before and after it.
        waitFor("same default") { list.viewModel.defaultAddressData.value !== answer }
        assertEquals(listOf(false, true), defaults(list))

        // Delete the first after confirming
        click(rows(list.findViewById(R.id.common_rv))[0].findViewById(R.id.item_address_ll_delete))
        // Cast to the support AlertDialog to reach its positive button.
        val confirm = ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE))
        waitFor("deleted address") { titles(list).size == 1 }
        assertTrue(titles(list)[0].startsWith("Bob"))
        // With one address left, the empty view must stay hidden.
        assertFalse(list.findViewById<View>(R.id.common_v_empty).visibility == View.VISIBLE)
    }

    @Test
    fun addressFormChecksBeforeSending() {
        signIn()
        val edit = launch(AddressEditActivity::class.java)
        val name = edit.findViewById<EditText>(R.id.address_edit_et_name)
        click(edit.findViewById(R.id.address_edit_btn_save))
        assertTrue(name.error != null)
        name.type("Dan")
        edit.findViewById<EditText>(R.id.address_edit_et_telephone).type("13900001111")
        click(edit.findViewById(R.id.address_edit_btn_save))
        assertEquals(edit.getString(R.string.address_region_required), lastToast())
        assertFalse(edit.isFinishing)
    }
}
