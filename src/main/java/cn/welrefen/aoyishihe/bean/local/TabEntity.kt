/*
 * Adapts a title and two icon resource ids to the tab layout library's CustomTabEntity interface,
 * which the layout queries for each tab's text and icons.
 */
package cn.welrefen.aoyishihe.bean.local

import com.flyco.tablayout.listener.CustomTabEntity

data class TabEntity(val title: String,
                     val unselectedIcon: Int,
                     val selectedIcon: Int): CustomTabEntity {
    /**
     * Each getter returns its matching constructor value unchanged.
     */
    override fun getTabUnselectedIcon(): Int = unselectedIcon

    override fun getTabSelectedIcon(): Int = selectedIcon

    override fun getTabTitle(): String = title

}
