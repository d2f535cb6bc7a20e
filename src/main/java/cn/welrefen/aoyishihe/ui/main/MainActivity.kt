/*
 * Hosts five tab fragments beneath a bottom tab bar. Each fragment is added once and afterwards
 * only hidden or shown, never replaced. A tab position is used directly as an index into
 * fragmentList, so both lists must keep the same order. The cart tab's badge is refreshed at
 * startup and on every RxBus UpdateCart event from the logged-in account stored in Room. Leaving
 * with back takes two presses within three seconds.
 */
package cn.welrefen.aoyishihe.ui.main

import android.support.v4.app.Fragment
import android.view.KeyEvent
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.database.DBHelper
import cn.welrefen.aoyishihe.rx.RxBus
import cn.welrefen.aoyishihe.rx.RxEvents
import cn.welrefen.aoyishihe.ui.cart.fragment.CartMultiFragment
import cn.welrefen.aoyishihe.ui.category.CategoryFragment
import cn.welrefen.aoyishihe.ui.discovery.DiscoveryFragment
import cn.welrefen.aoyishihe.ui.personal.fragment.PersonalNewFragment
import cn.welrefen.aoyishihe.utils.LogUtil
import cn.welrefen.aoyishihe.utils.preferences.AppPreferences
import cn.welrefen.aoyishihe.utils.toastShort
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import kotlinx.android.synthetic.main.activity_main.*
import java.util.Locale

class MainActivity : ArchActivity<MainViewModel>() {
    override fun setContentLayout() = R.layout.activity_main
    /**
     * Adapts a title and a selected/unselected icon pair to the tab layout's entity interface.
     */
    inner class TabEntity(val title: String, private val selectedIcon: Int, private val unSelectedIcon: Int) :
        CustomTabEntity {
        override fun getTabUnselectedIcon() = unSelectedIcon
        override fun getTabSelectedIcon() = selectedIcon
        override fun getTabTitle() = title
    }

    /**
     * The visible fragment, which switchFragment hides before showing another one.
     */
    private var currentFragment: Fragment? = null
    /**
     * Ordered home, discovery, category, cart, me, matching tabList index for index.
     */
    private val fragmentList = ArrayList<Fragment>()

    override fun initView() {
        LogUtil.i("language", "Language:" + Locale.getDefault().language + " " + Locale
            .getDefault().displayLanguage + "\nCountry:" + Locale.getDefault().country + " " + Locale
            .getDefault().displayCountry + "\nPreference:" + AppPreferences.instance.languageCode)

        //tab
        val tabList = ArrayList<CustomTabEntity>()
        tabList.add(TabEntity(getString(R.string.home), R.drawable.ic_tab_home_selected, R.drawable.ic_tab_home_unselected))
        tabList.add(TabEntity(getString(R.string.discovery), R.drawable.ic_tab_discovery_selected, R.drawable.ic_tab_discovery_unselected))
        tabList.add(TabEntity(getString(R.string.category), R.drawable.ic_tab_category_selected, R.drawable.ic_tab_category_unselected))
        tabList.add(TabEntity(getString(R.string.cart), R.drawable.ic_tab_cart_selected, R.drawable.ic_tab_cart_unselected))
        tabList.add(TabEntity(getString(R.string.me), R.drawable.ic_tab_me_selected, R.drawable.ic_tab_me_unselected))

        main_tab_layout.setTabData(tabList)
        main_tab_layout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // The listener is attached before fragmentList is filled, so positions that have
                // no fragment are ignored.
                if (position >= fragmentList.size) {
                    return
                }
                switchFragment(fragmentList[position])
            }

            override fun onTabReselect(position: Int) {
            }
        })

        //fragment list
        fragmentList.add(MainFragment.newInstance())
        fragmentList.add(DiscoveryFragment.newInstance())
        fragmentList.add(CategoryFragment.newInstance())
        fragmentList.add(CartMultiFragment.newInstance())
        fragmentList.add(PersonalNewFragment.newInstance())

        // currentFragment is still null at this point, so the home fragment is added without
        // hiding anything.
        switchFragment(fragmentList[0])

        //cart number
        var disposable = RxBus.receive(RxEvents.UpdateCart::class.java)
            .subscribe {
                showCartNumber()
            }
        subscribeEvent(disposable)
        showCartNumber()
    }

    /**
     * Starting at zero makes the first back press always show the toast.
     */
    private var exitTime = 0L
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (event!!.action == KeyEvent.ACTION_DOWN) {
                // For example, a press at t=10000 shows the toast and records 10000. A second
                // press at 12000 is within 3000 ms and finishes the activity. A second press at
                // 14000 shows the toast again instead.
                if (System.currentTimeMillis() - exitTime > 3000) {
                    toastShort(this,
                        getString(R.string.press_back_again_exit) + getString(R.string.app_name))
                    exitTime = System.currentTimeMillis()
                } else {
                    finish()
                }
                // Only ACTION_DOWN of back is consumed here. Other actions fall through to the
                // superclass.
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    //show cart number
    fun showCartNumber() {
        for (i in fragmentList.indices) {
            // The cart tab is found by fragment type rather than by a fixed index.
            if (fragmentList[i] is CartMultiFragment) {
                try {
                    val cartNum = DBHelper.room.accountDao()
                        .loginUser.cart_num.toInt()

                    // The badge shows only for a nonzero count while logged in. If the lookup or
                    // the conversion throws, the catch hides the badge.
                    if (cartNum != 0 && isLogin()) {
                        main_tab_layout.showMsg(i, cartNum)
                        main_tab_layout.setMsgMargin(i, -20f, 5f)
                    } else {
                        main_tab_layout.hideMsg(i)
                    }
                } catch (e: Exception) {
                    main_tab_layout.hideMsg(i)
                }
            }
        }
    }

    //switch fragment
    private fun switchFragment(targetFragment: Fragment) {
        immersiveStatus()

        val transaction = supportFragmentManager.beginTransaction()
        // On the first visit the fragment is added with its class name as tag. Later visits only
        // toggle visibility.
        if (!targetFragment.isAdded) {
            if (currentFragment != null) {
                transaction.hide(currentFragment!!)
            }
            transaction.add(R.id.main_content, targetFragment, targetFragment.javaClass.name).commit()
        } else {
            // By the time a fragment is already added, the first call at startup has set
            // currentFragment.
            transaction.hide(currentFragment!!).show(targetFragment).commit()
        }

        currentFragment = targetFragment
    }

    /**
     * Public entry that also moves the tab bar's selection to match the fragment shown.
     */
    fun switchFragment(index: Int) {
        switchFragment(fragmentList[index])
        main_tab_layout.currentTab = index
    }
}
