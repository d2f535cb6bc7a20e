/*
 * Serves a fixed list of order fragments as pages, with each title taken from the title list at
 * the same index; the page count comes from the fragment list alone.
 */
package cn.welrefen.aoyishihe.ui.order.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class OrderPagerAdapter(fm: FragmentManager,
                        titleList: List<String>,
                        fragmentList: List<Fragment>) : FragmentPagerAdapter(fm) {

    private val mTitleList: List<String> = titleList
    private val mFragmentList: List<Fragment> = fragmentList

    override fun getItem(position: Int): Fragment {
        return mFragmentList[position]
    }

    override fun getCount(): Int {
        return mFragmentList.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return mTitleList[position]
    }
}
