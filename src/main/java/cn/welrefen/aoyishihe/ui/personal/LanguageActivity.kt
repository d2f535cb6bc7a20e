/*
 * Lists every Language enum value. Tapping one applies its locale to the resources, saves its
 * code, country, apiCode and currency in AppPreferences, and restarts MainActivity in a new task.
 * The locale is switched and the settings are saved before the restart, so the rebuilt screens
 * start with the chosen language.
 */
package cn.welrefen.aoyishihe.ui.personal

import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.local.LanguageEntity
import cn.welrefen.aoyishihe.compat.DimensionCompat
import cn.welrefen.aoyishihe.enums.Language
import cn.welrefen.aoyishihe.ui.AbstractActivity
import cn.welrefen.aoyishihe.ui.main.MainActivity
import cn.welrefen.aoyishihe.ui.personal.adapter.LanguageAdapter
import cn.welrefen.aoyishihe.utils.preferences.AppPreferences
import cn.welrefen.aoyishihe.widget.TitleToolbar
import cn.welrefen.aoyishihe.widget.decoration.Decoration
import kotlinx.android.synthetic.main.activity_language.*
import java.util.Locale

/**
 * 语言列表。
 */
class LanguageActivity : AbstractActivity() {

    private lateinit var adapter: LanguageAdapter

    override fun initActivity() {}

    override fun initView() {
        immersiveStyle()
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setTitle(R.string.language_select)
        showToolbar()
        val dataList = mutableListOf<LanguageEntity>()
        // One entry per enum constant, in declaration order.
        Language.values().forEach { dataList.add(LanguageEntity(it, 0)) }
        adapter = LanguageAdapter(dataList)
        adapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position) as LanguageEntity
            // 切换语言。
            switchLanguage(item.language.code)
            // 保存本地设置。
            AppPreferences.instance.languageCode = item.language.code
            AppPreferences.instance.languageCountry = item.language.country
            AppPreferences.instance.language = item.language.apiCode
            AppPreferences.instance.currency = item.language.currency
            // 跳转至首页。
            startActivity(Intent(this, MainActivity::class.java).apply {
                // NEW_TASK together with CLEAR_TASK finishes every activity in the current task,
                // including this one. MainActivity is then rebuilt under the new configuration,
                // and Back cannot return here.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            })
        }
        language_rv.layoutManager = LinearLayoutManager(this)
        language_rv.addItemDecoration(
            Decoration(
                ContextCompat.getColor(this, R.color.decor_bg_gray),
                DimensionCompat.dp2px(this, 0.5f)
            )
        )
        language_rv.adapter = adapter
    }

    /**
     * 切换语言。
     */
    private fun switchLanguage(code: String) {
        // This changes the live configuration object of the resources, which updateConfiguration
        // then applies.
        val configuration = resources.configuration
        // Only "zh" maps to Locale.CHINA. Any other code, such as "en", falls back to
        // Locale.ENGLISH, while the preferences still store the item's own code and country.
        when (code) {
            "zh" -> configuration.locale = Locale.CHINA
            else -> configuration.locale = Locale.ENGLISH
        }
        // This changes the resources used from here on. Views already inflated keep their current
        // text, which is why the task is restarted afterwards.
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    override fun setContentLayout(): Int {
        return R.layout.activity_language
    }
}
