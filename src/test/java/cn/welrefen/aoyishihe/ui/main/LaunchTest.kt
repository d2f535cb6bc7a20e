/*
 * Checks the launch path. The welcome screen must be the only launcher activity. It loads the
 * settings and then starts the main screen, where each of the five tab buttons shows its own
 * fragment. The top-level helpers here, mainTab, itemAt, webIn and shownIds, are shared within the
 * package, and CategoryTest imports mainTab, itemAt and shownIds.
 */
package cn.welrefen.aoyishihe.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.ShopTest
import cn.welrefen.aoyishihe.StaticData
import cn.welrefen.aoyishihe.bean.cloud.ProductListBean
import cn.welrefen.aoyishihe.ui.cart.fragment.CartMultiFragment
import cn.welrefen.aoyishihe.ui.category.CategoryFragment
import cn.welrefen.aoyishihe.ui.discovery.DiscoveryFragment
import cn.welrefen.aoyishihe.ui.personal.fragment.PersonalNewFragment
import cn.welrefen.aoyishihe.ui.product.ProductListActivity
import cn.welrefen.aoyishihe.ui.product.adapter.ProductListAdapter
import cn.welrefen.aoyishihe.ui.welcome.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The main screen's tab button at this index. */
fun mainTab(main: MainActivity, index: Int): View =
    (main.findViewById<ViewGroup>(R.id.main_tab_layout).getChildAt(0) as ViewGroup).getChildAt(index)

/** The item view at this position, the list laid out around it. */
fun RecyclerView.itemAt(position: Int): View {
    // Scrolling first brings the row into the laid-out area; otherwise its holder may be null and
    // the !! below throws.
    scrollToPosition(position)
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** The web view that AgentWeb put into this parent. */
fun Activity.webIn(parent: Int) = findViewById<ViewGroup>(parent).getChildAt(0) as WebView

/** The ids of the products that a product list shows. */
fun ProductListActivity.shownIds(): List<Int> = (findViewById<RecyclerView>(R.id.product_list_rv).adapter as ProductListAdapter)
    .data.map { (it as ProductListBean.DataBean).product_id }

class LaunchTest : ShopTest() {

    @Test
    fun welcomeFetchesSettingsThenOpensTheFiveTabs() {
        val app = RuntimeEnvironment.getApplication()
        // Asks for MAIN/LAUNCHER activities in this package only; single() fails unless exactly
        // one matches.
        val launcher = app.packageManager.queryIntentActivities(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName), 0)
        assertEquals(WelcomeActivity::class.java.name, launcher.single().activityInfo.name)

        val welcome = launch(WelcomeActivity::class.java)
        // The splash waits on a timer and a delayed post: the main looper's clock runs too
        waitFor("the main screen", 15_000) {
            // The splash needs its clock moved on, so the main looper is advanced 200 ms on every
            // check, for up to 15000 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            shadowOf(welcome).peekNextStartedActivity() != null
        }
        // The settings must be loaded before the main screen opens.
        assertEquals("CNY", StaticData.settingsBaseBean.default_currency)
        assertTrue(welcome.isFinishing)

        val main = next(welcome, MainActivity::class.java)
        val tabs = listOf(MainFragment::class.java, DiscoveryFragment::class.java, CategoryFragment::class.java,
            CartMultiFragment::class.java, PersonalNewFragment::class.java)
        // Going from the last tab down to 0 means that each click lands on a different tab from
        // the one just checked.
        for (i in 4 downTo 0) {
            click(mainTab(main, i))
            // single() also checks that exactly one fragment is visible at a time.
            assertEquals(tabs[i], main.supportFragmentManager.fragments.single { it.isVisible }.javaClass)
        }
    }
}
