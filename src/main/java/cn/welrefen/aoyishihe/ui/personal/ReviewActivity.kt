/*
 * Hosts two ReviewFragment pages in a swipeable pager with a matching tab strip, one page built
 * with "unreviewed" and one with "reviewed". The fragment list, the pager adapter and the tab
 * titles all use the same index, so position 0 pairs the first title with the first fragment.
 */
package cn.welrefen.aoyishihe.ui.personal

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.ui.personal.fragment.ReviewFragment
import cn.welrefen.aoyishihe.ui.personal.vm.ReviewViewModel
import cn.welrefen.aoyishihe.widget.TitleToolbar

import kotlinx.android.synthetic.main.activity_review.*

class ReviewActivity : ArchActivity<ReviewViewModel>() {

    private val fragmentList = arrayListOf<Fragment>()

    override fun setContentLayout(): Int = R.layout.activity_review

    override fun initView() {
        immersiveStyle()
        showToolbar()
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setTitle(R.string.non_review)
        // The order of these adds must match the titles added below, because the tab strip labels
        // the pages by index.
        fragmentList.add(ReviewFragment.newInstance("unreviewed"))
        fragmentList.add(ReviewFragment.newInstance("reviewed"))
        val fragmentAdapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragmentList[position]
            }

            override fun getCount(): Int {
                return fragmentList.size
            }
        }
        review_pager.adapter = fragmentAdapter
        // There are two titles, which matches the two fragments returned by getCount.
        val list = arrayListOf<String>()
        list.add(getString(R.string.non_review))
        list.add(getString(R.string.reviewed))
        review_tab.setViewPager(review_pager, list.toTypedArray())
    }

}
