/*
 * Shows one title and one SkuFlowLayout for each SkuEntity, stacked vertically, and turns the
 * user's picks into a product id. initData must be called first, because it sets the lateinit
 * fields that every later step reads. currentKeyMap holds the chosen value for each group, keyed
 * by the group's tag. Each selection callback updates that map and runs handleViewState again.
 * Once every group has a pick, handleViewState enables or disables every option and passes the
 * matching SKU's product_id to the result listener.
 */
package cn.welrefen.aoyishihe.widget.sku

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutCompat
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.cloud.productdetail.SkusBean
import cn.welrefen.aoyishihe.bean.local.SkuEntity
import cn.welrefen.aoyishihe.bean.local.VariantEntity
import cn.welrefen.aoyishihe.compat.DimensionCompat

class SkuLayout : LinearLayoutCompat {

    private var onSkuResultListener: ((Int) -> Unit)? = null
    private lateinit var defaultKey: String
    /**
     * Group tag (parentId as a string) mapped to the tag of the chosen option; its size is
     * compared with the group count to tell whether the selection is complete.
     */
    private var currentKeyMap = hashMapOf<String, String>()
    private lateinit var dataList: List<SkuEntity>
    private lateinit var expSku: List<SkusBean>

    constructor(context: Context) : super(context) {
        initConfig(context)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initConfig(context)
    }

    private fun initConfig(context: Context) {
        orientation = VERTICAL
    }

    fun initData(
        dataList: List<SkuEntity>,
        defaultKey: String,
        expSku: List<SkusBean>
    ) {
        this.dataList = dataList
        this.defaultKey = defaultKey
        this.expSku = expSku
        initView()
    }

    private fun initView() {
        // Clears previous groups and their selection so calling initData again rebuilds rather
        // than appends.
        removeAllViews()
        currentKeyMap.clear()
        dataList.forEach { skuEntity ->
            addView(createTextView(skuEntity.title))
            // The same parentId string becomes the group's tag, and that tag is the key under
            // which its pick is stored in currentKeyMap.
            addView(createSkuFlowLayout(skuEntity.variantList, skuEntity.parentId.toString()))
        }
        // Seeds the selection from options that are already selected when the groups are built, so
        // a full default selection is checked and reported at once.
        getAllFlow().iterator().forEach { view ->
            val skuFlowLayout = view as SkuFlowLayout
            skuFlowLayout.getAllViews().forEach { subView ->
                if (subView.isSelected)
                    currentKeyMap[skuFlowLayout.tag.toString()] = subView.tag.toString()
            }
        }
        handleViewState()
    }

    /**
     * Enables each option only if some SKU key contains the combination it would form with
     * the current selection, then reports the product id of the SKU matching the full selection.
     */
    private fun handleViewState() {
        // Until every group has a pick, enabled states are left as they are and no result is
        // reported.
        if (currentKeyMap.size < getAllFlow().size) return
        getAllFlow().iterator().forEach { tagView ->
            val tempKeyMap = hashMapOf<String, String>()
            currentKeyMap.entries.forEach {
                tempKeyMap[it.key] = it.value
            }
            val skuFlowLayout = tagView as SkuFlowLayout
            for (i in 0 until skuFlowLayout.childCount) {
                val subView = skuFlowLayout.getChildAt(i) as TextView
                // Example: with picks {A:"3", B:"7"}, trying option "8" in group B gives the
                // values ["3","8"], and the option stays enabled only if some SKU key contains
                // both.
                tempKeyMap[skuFlowLayout.tag.toString()] = subView.tag.toString()
                val tempKeyList = keyMapToKeyList(tempKeyMap)
                // The first SKU that matches enables the option and stops the scan; reaching the
                // last SKU without a match disables it. If expSku is empty, the option's state is
                // left unchanged.
                for ((j, skusBean) in expSku.withIndex()) {
                    var matched = 0
                    tempKeyList.iterator().forEach {
                        if (skusBean.key.contains(it)) {
                            matched += 1
                        }
                    }
                    if (matched == tempKeyList.size) {
                        subView.isEnabled = true
                        break
                    }
                    if (j == expSku.lastIndex) {
                        if (matched != tempKeyList.size) {
                            subView.isEnabled = false
                            break
                        }
                    }
                }
            }
        }
        val keyList = keyMapToKeyList(currentKeyMap)
        // return@run leaves the block after the first SKU whose key contains every selected value,
        // so the listener fires at most once per call and not at all if nothing matches.
        run {
            expSku.forEach {
                var matchedKey = 0
                keyList.iterator().forEach { key ->
                    if (it.key.contains(key))
                        matchedKey += 1
                }
                if (matchedKey == keyList.size) {
                    onSkuResultListener?.invoke(it.product_id)
                    return@run
                }
            }
        }
    }

    /**
     * Values come out in HashMap iteration order, which does not matter because matching only
     * counts how many values a key contains.
     */
    private fun keyMapToKeyList(keyMap: HashMap<String, String>): List<String> {
        val list = arrayListOf<String>()
        keyMap.entries.forEach {
            list.add(it.value)
        }
        return list
    }

    fun setOnResultListener(listener: (Int) -> Unit) {
        onSkuResultListener = listener
    }

    private fun createTextView(name: String): TextView {
        val view = TextView(context)
        val dp2px = DimensionCompat.dp2px(view.context, 10f)
        val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(0, dp2px, 0, 0)
        view.layoutParams = layoutParams
        view.setTextColor(ContextCompat.getColor(view.context, R.color.text_black))
        view.text = name
        return view
    }

    private fun createSkuFlowLayout(
        variantList: List<VariantEntity>,
        parentId: String
    ): SkuFlowLayout {
        val skuFlowLayout = SkuFlowLayout(context)
        skuFlowLayout.initData(variantList, parentId, defaultKey)
        // handleViewState and initView read this tag back as the group's key.
        skuFlowLayout.tag = parentId
        skuFlowLayout.setOnSelectedListener { key, value ->
            currentKeyMap[key] = value
            // Every pick re-evaluates all groups, because changing one value can make options in
            // other groups valid or invalid.
            handleViewState()
        }
        return skuFlowLayout
    }

    private fun getAllViews(): List<View> {
        val result = arrayListOf<View>()
        for (i in 0 until childCount) {
            result.add(getChildAt(i))
        }
        return result
    }

    fun getAllFlow(): List<View> {
        // Leaves out the title TextViews that sit between the groups, so the count matches the
        // number of groups.
        return getAllViews().filterIsInstance(SkuFlowLayout::class.java)
    }
}
