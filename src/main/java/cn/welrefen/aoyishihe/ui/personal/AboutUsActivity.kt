/*
 * Shows the about screen: a toolbar titled from resources and a version line built from a fixed
 * prefix and the build number.
 */
package cn.welrefen.aoyishihe.ui.personal

import android.widget.TextView
import cn.welrefen.aoyishihe.AppConfig
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.ui.personal.adapter.AboutUsViewModel
import cn.welrefen.aoyishihe.widget.TitleToolbar

/**
 * desc   : 关于我们
 */
class AboutUsActivity : ArchActivity<AboutUsViewModel>() {

    override fun setContentLayout() = R.layout.activity_about_us

    override fun initView() {
        immersiveStyle()
        showToolbar()
        findViewById<TitleToolbar>(R.id.abstract_tool_bar)
            .setTitle(R.string.about_us)
        // For a build number of 57 this yields "1.0.0 - (57)".
        val version = "1.0.0 - (" + AppConfig.buildNumber + ")"
        findViewById<TextView>(R.id.about_us_tv_version).text = version
    }
}
