/*
 * Shows the user's orders as four OrderListFragment pages (all, unpaid, paid, shipped) in a
 * ViewPager tied to a TabLayout. It opens on the tab index passed as the "page" extra. The
 * "current" extra goes to the three filtered pages but not to the all-orders page. Page titles and
 * fragments are matched by index, so the two lists must stay in the same order.
 */
package cn.welrefen.aoyishihe.ui.order

import android.support.v4.app.Fragment

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.ui.order.adapter.OrderPagerAdapter
import cn.welrefen.aoyishihe.ui.order.vm.OrderListViewModel
import cn.welrefen.aoyishihe.utils.LogUtil
import cn.welrefen.aoyishihe.widget.TitleToolbar

import kotlinx.android.synthetic.main.activity_order_list.*

class OrderListActivity : ArchActivity<OrderListViewModel>() {

    private var defaultPage: Int = 0

    private val fragmentList = arrayListOf<Fragment>()

    override fun setContentLayout(): Int = R.layout.activity_order_list

    override fun initView() {
        immersiveStyle()
        showToolbar()
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setTitle(R.string.my_orders)
        if (intent.extras == null) return

        // getInt gives 0 when "page" is missing, which selects the all-orders tab.
        defaultPage = intent!!.extras!!.getInt("page")
        val current = intent!!.extras!!.getString("current")
        LogUtil.d("orderPosition", "$defaultPage")

        fragmentList.add(OrderListFragment.newInstance())
        fragmentList.add(OrderListFragment.newInstance("unpaid", current))
        fragmentList.add(OrderListFragment.newInstance("paid", current))
        fragmentList.add(OrderListFragment.newInstance("shipped", current))

        val titleList = arrayListOf(
                getString(R.string.all_order),
                getString(R.string.unpaid),
                getString(R.string.non_shipped),
                getString(R.string.shipped))

        // Linking before the adapter is set works because the TabLayout listens for adapter
        // changes and builds its tabs from the page titles.
        order_list_tab_layout.setupWithViewPager(order_list_pager)
        val adapter = OrderPagerAdapter(supportFragmentManager, titleList, fragmentList)
        order_list_pager.adapter = adapter
        // A limit of 4 with four pages keeps every fragment alive, so switching tabs does not
        // recreate them.
        order_list_pager.offscreenPageLimit = 4
        // An index outside 0..3 makes getTabAt return null, so nothing is selected and the pager
        // stays on page 0.
        order_list_tab_layout.getTabAt(defaultPage)?.select()
    }
}
