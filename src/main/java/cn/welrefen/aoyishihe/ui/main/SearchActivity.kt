/*
 * Runs a keyword search screen. A query submitted with the keyboard's search action and a tapped
 * keyword label both go through gotoProductList, which opens ProductListActivity with the text in
 * a bundle. On start it asks SearchViewModel for the settings and shows a loading dialog. The
 * keywordsData observer then closes the dialog and either fills the label layout with app_keywords
 * or toasts the error message.
 */
package cn.welrefen.aoyishihe.ui.main

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.bean.cloud.SettingsBean
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.ui.product.ProductListActivity
import cn.welrefen.aoyishihe.utils.toastShort
import cn.welrefen.aoyishihe.widget.LabelFlowLayout
import cn.welrefen.aoyishihe.widget.SearchToolbar

class SearchActivity : ArchActivity<SearchViewModel>() {

    override fun setContentLayout(): Int = R.layout.activity_search

    override fun initView() {
        immersiveStyle()

        findViewById<SearchToolbar>(R.id.search_toolbar)
            .setHint(R.string.keyword_search)

        findViewById<SearchToolbar>(R.id.search_toolbar)
            .setNavigationIcon(R.drawable.ic_nav_back)

        findViewById<SearchToolbar>(R.id.search_toolbar)
            .setNavigationOnClickListener { finish() }

        // The listener returns true for every action ID, so the editor consumes all IME actions,
        // not only search.
        findViewById<SearchToolbar>(R.id.search_toolbar).editText.setOnEditorActionListener { v, actionId, _ ->

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                gotoProductList(v.text.toString())
            }

            true
        }

        findViewById<LabelFlowLayout>(R.id.search_v_keywords)
            .setOnItemClickListener { _, text ->
                gotoProductList(text)
            }

        viewModel.getKeywords()

        showLoadingDialog()

        // The request is started before this observer is registered. LiveData still hands the
        // latest posted value to an observer that becomes active later, so an early response is
        // not lost.
        viewModel.keywordsData.observe(this, Observer<SettingsBean> {
            dismissLoadingDialog()

            // The non-null assertion depends on the view model posting a bean on both success and
            // failure.
            if (it!!.errorCode == HttpCode.SUCCESS.code) {
                findViewById<LabelFlowLayout>(R.id.search_v_keywords)
                    .setData(it.app_keywords)
            } else {
                toastShort(it.message)
            }
        })
    }

    private fun gotoProductList(keyword: String) {
        val bundle = Bundle()
        bundle.putString("keyword", keyword)

        launchActivity(ProductListActivity::class.java, bundle)
    }
}
