/*
 * Single-choice flow layout of SKU value chips, one centred TextView per VariantEntity, each
 * tagged with its skuKey. initData stores the parent id and default key before building the chips,
 * and each chip whose key appears in the default key starts selected. The selection callback
 * receives (parentId, skuKey) when a chip is preselected and when it is clicked.
 * setOnSelectedListener must be called before initData for the preselections to reach the
 * callback.
 */
package cn.welrefen.aoyishihe.widget.sku

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutCompat
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.local.VariantEntity
import cn.welrefen.aoyishihe.compat.DimensionCompat
import cn.welrefen.aoyishihe.widget.flowlayout.FlowLayout

/**
 *  @Description: sku自定义流式控件
 */
class SkuFlowLayout : FlowLayout {
	private lateinit var defaultKey: String
	private lateinit var parentId: String
	private val valueList = mutableListOf<VariantEntity>()
	private var onSelectedListener: ((String, String) -> Unit)? = null
	private var itemPaddingTop = 0
	private var itemPaddingStart = 0
	
	constructor(context: Context) : super(context) {
		initView(context)
	}
	
	constructor(context: Context, attr: AttributeSet) : super(context, attr) {
		initView(context)
	}
	
	fun initView(context: Context) {
		// These are converted to pixels once here and reused as the padding of each chip.
		itemPaddingTop = DimensionCompat.dp2px(context, 4F)
		itemPaddingStart = DimensionCompat.dp2px(context, 16F)
	}
	
	
	fun initData(dataList: List<VariantEntity>, parentId: String, defaultKey: String) {
		this.parentId = parentId
		this.defaultKey = defaultKey
		valueList.clear()
		valueList.addAll(dataList)
		valueList.forEach { addItemView(it) }
	}
	
	private fun addItemView(entity: VariantEntity) {
		val margin = DimensionCompat.dp2px(context, 4F)
		
		val view = TextView(context)
		view.gravity = Gravity.CENTER
		val params = LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT)
		params.setMargins(margin, margin, margin, margin)
		view.layoutParams = params
		view.setPadding(itemPaddingStart, itemPaddingTop, itemPaddingStart, itemPaddingTop)
		view.text = entity.name
		//sku key
		view.tag = entity.skuKey
		//背景
		view.background = ContextCompat.getDrawable(view.context,
				R.drawable.selector_product_options_bg)
		//文字颜色
		view.setTextColor(ContextCompat.getColorStateList(view.context,
				R.drawable.selector_product_options_bg))
		//第一次进来是刷新数据默认选中
		if (defaultKey.contains(entity.skuKey)) { //若默认key包含该key,则选中
			view.isSelected = true
			//把刚选的数据传递一下 外面有用
			onSelectedListener?.invoke(parentId, view.tag.toString())
		}
		view.setOnClickListener { onClickEvent(it) }
		addView(view)
	}
	
	private fun onClickEvent(view: View) {
		// Clicks on disabled or already selected chips are ignored. The callback runs before the
		// selection moves, so the listener sees the new key while the old chip is still selected.
		if (view.isEnabled && !view.isSelected) {
			//回调切换,把刚选的数据传递
			onSelectedListener?.invoke(parentId, view.tag.toString())
			switchSelected(view)
		}
		
	}
	
	private fun switchSelected(view: View) {
		// Clearing skips disabled chips, so a selected chip that is disabled keeps its selection.
		val filter = getAllViews().filter { it.isEnabled }
		filter.forEach { it.isSelected = false }
		view.isSelected = true
	}
	
	fun getAllViews(): List<View> {
		val views = mutableListOf<View>()
		for (i in 0 until childCount) {
			views.add(getChildAt(i))
		}
		return views
	}
	
	fun setOnSelectedListener(listener: ((String, String) -> Unit)) {
		onSelectedListener = listener
	}
}
