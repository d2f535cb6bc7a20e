/*
 * Builds a fixed settings menu, handles taps by row position, and handles logout. Rows are added
 * in order in initView, and the click handler maps positions 0 to 4 to the about page, two web
 * pages, the language picker and cache clearing. A debug row is added only when AppConfig.debug is
 * set, and tapping it does nothing. The logout button replaces the stored token with a newly
 * generated one, clears the login state and the local account, posts events and closes the screen.
 * The tokenData observer stores a returned token and restarts MainActivity, or it writes back the
 * old token on failure.
 */
package cn.welrefen.aoyishihe.ui.personal

import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import cn.welrefen.aoyishihe.AppConfig
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.bean.cloud.TokenBean
import cn.welrefen.aoyishihe.bean.local.OptionsItemBean
import cn.welrefen.aoyishihe.compat.DimensionCompat
import cn.welrefen.aoyishihe.database.DBHelper
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.rx.RxBus
import cn.welrefen.aoyishihe.rx.RxEvents
import cn.welrefen.aoyishihe.ui.main.MainActivity
import cn.welrefen.aoyishihe.ui.personal.adapter.SettingsAdapter
import cn.welrefen.aoyishihe.ui.personal.vm.SettingsViewModel
import cn.welrefen.aoyishihe.utils.CacheUtil
import cn.welrefen.aoyishihe.utils.TokenUtil
import cn.welrefen.aoyishihe.utils.preferences.AppPreferences
import cn.welrefen.aoyishihe.utils.toastShort
import cn.welrefen.aoyishihe.ui.web.WebActivity
import cn.welrefen.aoyishihe.widget.TitleToolbar
import cn.welrefen.aoyishihe.widget.decoration.Decoration

import kotlinx.android.synthetic.main.activity_settings.*

class SettingsActivity : ArchActivity<SettingsViewModel>() {

    private val list = arrayListOf<OptionsItemBean>()

    // The adapter is built from this same list object during field initialisation, so the rows
    // added later in initView appear without creating a new adapter.
    private val adapter = SettingsAdapter(list)

    override fun setContentLayout(): Int = R.layout.activity_settings

    override fun initView() {
        immersiveStyle()
        showToolbar()
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setTitle(R.string.setting)
        // The order of these adds fixes the positions used in the when below. Inserting a row
        // before "clear cache" would move that row to position 5, so tapping it would hit the else
        // branch.
        list.add(OptionsItemBean(getString(R.string.about_us), null, null))
        list.add(OptionsItemBean(getString(R.string.contact_information), null, null))
        list.add(OptionsItemBean(getString(R.string.user_agreement), null, null))
        list.add(OptionsItemBean(getString(R.string.language_select), null, null))
        // The third argument is the current image cache size. It is shown in the row and
        // recomputed after a clear.
        list.add(OptionsItemBean(getString(R.string.clear_cache), null,
                CacheUtil.getGlideCacheSize(this)))
        if (AppConfig.debug) {
            list.add(OptionsItemBean("debug", null, null))
        }
        adapter.setOnItemClickListener { a, _, pos ->
            val item = a.getItem(pos) as OptionsItemBean
            when(pos) {
                0 -> {
                    launchActivity(AboutUsActivity::class.java)
                }
                1 -> {
                    val bundle = Bundle()
                    bundle.putString("url", "http://shop.example/index.php?route=information/contact")
                    launchActivity(WebActivity::class.java, bundle)
                }
                2 -> {
                    val bundle = Bundle()
                    bundle.putString("url", "http://shop.example/index.php?route=information/information&information_id=5")
                    launchActivity(WebActivity::class.java, bundle)
                }
                3 -> {
                    launchActivity(LanguageActivity::class.java)
                }
                4 -> {
                    // Clears the image disk cache, then writes the new size into this same item
                    // and redraws the list. The subscription is passed to subscribeEvent.
                    val disposable = CacheUtil.clearImageDiskCache(this).subscribe {
                        item.value = CacheUtil.getGlideCacheSize(this)
                        a.notifyDataSetChanged()
                    }
                    subscribeEvent(disposable)
                }
                else -> {
                    // do nothing
                }
            }
        }
        settings_rv.layoutManager = LinearLayoutManager(this)
        settings_rv.adapter = adapter
        settings_rv.addItemDecoration(
                Decoration(ContextCompat.getColor(this, R.color.line_color_light), DimensionCompat.dp2px(this, 0.5f)))
        // The logout action is offered only while the user is logged in.
        if (AppPreferences.instance.isLogin) {
            settings_tv_logout.visibility = View.VISIBLE
        } else {
            settings_tv_logout.visibility = View.GONE
        }
        settings_tv_logout.setOnClickListener {
            // The old token is read before logout overwrites it, because it is needed to log out
            // the matching local account.
            val token = AppPreferences.instance.token
            val newToken = TokenUtil.generateToken()
            logout(token, newToken)
        }
        viewModel.tokenData.observe(this, Observer {
            dismissLoadingDialog()
            // On success, the returned access_token becomes the stored token. On failure, the
            // oldToken carried in the response is written back.
            if (it!!.errorCode == HttpCode.SUCCESS.code) {
                AppPreferences.instance.token = it.access_token
                logout(it)
            } else {
                AppPreferences.instance.token = it.oldToken
                toastShort(this, it.message)
            }
        })
    }

    /**
     * 退出登录
     */
    private fun logout(oldToken: String, newToken: String) {
        // The new token is stored before the login flag is cleared, the Logout and UpdateCart
        // events are posted so other screens can react, and the activity then closes itself.
        AppPreferences.instance.token = newToken
        AppPreferences.instance.isLogin = false
        DBHelper.room.accountDao().logoutUser(oldToken)
        RxBus.post(RxEvents.Logout())
        RxBus.post(RxEvents.UpdateCart())
        finish()
    }

    // Unlike the other overload, this one keeps the token the observer already stored and posts no
    // bus events. It restarts MainActivity with NEW_TASK and CLEAR_TASK, which drops the whole
    // back stack instead of only finishing this screen.
    private fun logout(tokenBean: TokenBean) {
        AppPreferences.instance.isLogin = false
        DBHelper.room.accountDao().logoutUser(tokenBean.oldToken)
        startActivity(Intent(this, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

}
