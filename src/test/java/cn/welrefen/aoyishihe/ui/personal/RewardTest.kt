/*
 * Checks the reward-points screen after a signed-in user's paid, shipped order is completed
 * through the server API. The history list must reach two rows and the total must read "505". The
 * older row is the welcome bonus, and the newer one names the order and scores 5.
 */
package cn.welrefen.aoyishihe.ui.personal

import android.os.Looper
import android.support.v7.widget.RecyclerView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.ShopTest
import cn.welrefen.aoyishihe.network.client.RetrofitClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class RewardTest : ShopTest() {

    @Test
    fun rewardPointsHistoryShowsWhatWasEarned() {
        signIn()
        RetrofitClient.serverApi.completeOrder(paidOrder(ship = true)).blockingFirst()
        val reward = launch(MyRewardActivity::class.java)
        val history = reward.findViewById<RecyclerView>(R.id.my_reward_rv)
        waitFor("reward history") { history.adapter!!.itemCount == 2 }
        // Moving the main looper two seconds on gives any delayed update of the score text time to
        // run before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("505", reward.window.decorView.text(R.id.my_reward_tv_score))
        val rows = history.rows()
        assertEquals("Welcome bonus", rows[1].text(R.id.item_reward_history_tv_title))
        // Only the title's start is fixed, so the order reference after it may vary.
        assertTrue(rows[0].text(R.id.item_reward_history_tv_title).startsWith("Earned with order"))
        assertEquals("5", rows[0].text(R.id.item_reward_history_tv_score))
    }
}
