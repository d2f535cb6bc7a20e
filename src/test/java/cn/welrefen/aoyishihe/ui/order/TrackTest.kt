/*
 * Opens tracking for an order that paidOrder pays and ships, and expects three rows. The first row
 * names the carrier and shows a number beginning with SF. The next two rows are tracking events,
 * with "left the sorting centre" listed before "picked up".
 */
package cn.welrefen.aoyishihe.ui.order

import android.content.Intent
import android.support.v7.widget.RecyclerView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.ShopTest
import cn.welrefen.aoyishihe.ui.personal.paidOrder
import cn.welrefen.aoyishihe.ui.personal.rows
import cn.welrefen.aoyishihe.ui.personal.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TrackTest : ShopTest() {

    @Test
    fun trackAShippedOrder() {
        signIn()
        val track = launch(TrackActivity::class.java, Intent().putExtra("id", paidOrder(ship = true)))
        val list = track.findViewById<RecyclerView>(R.id.common_rv)
        waitFor("tracks") { list.adapter!!.itemCount == 3 }
        val rows = list.rows()
        assertEquals("SF Express", rows[0].text(R.id.item_option_tv_title))
        assertTrue(rows[0].text(R.id.item_option_tv_value).startsWith("SF"))
        assertEquals(listOf("Parcel left the sorting centre", "Parcel picked up by the carrier"), rows.drop(1).map { it.text(R.id.item_track_tv_title) })
    }
}
