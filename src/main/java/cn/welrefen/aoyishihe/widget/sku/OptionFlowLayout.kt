/*
 * Flow layout of selectable option chips, one TextView per OptionValues entry, each tagged with
 * its value id. initData stores the list and the single/required flags first, because building
 * each chip reads them to preselect the first entry. Clicks toggle the selected state under those
 * flags, and getResult turns the selected chips into a "{optionId:value}" string.
 */
package cn.welrefen.aoyishihe.widget.sku

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutCompat
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.cloud.productdetail.OptionValues
import cn.welrefen.aoyishihe.compat.DimensionCompat
import cn.welrefen.aoyishihe.widget.flowlayout.FlowLayout

/**
 *  @Description: 产品的选项包(圆角)布局
 */
class OptionFlowLayout : FlowLayout {
	/**
	 * Filled before any chip is built; element 0 gives the preselected chip and the option id used
	 * in getResult.
	 */
	private val optionList = mutableListOf<OptionValues>()
	private var required = false
	private var singleSelect = false
	
	constructor(context: Context) : super(context)
	constructor(context: Context, attr: AttributeSet) : super(context, attr)
	
	fun initData(data: List<OptionValues>, singleSelect: Boolean, required: Boolean) {
		this.singleSelect = singleSelect
		this.required = required
		//保存起来,要用
		optionList.clear()
		optionList.addAll(data)
		data.forEach { addItemView(it) }
	}
	
	private fun addItemView(bean: OptionValues) {
		val padding = DimensionCompat.dp2px(context, 6F)
		val margin = DimensionCompat.dp2px(context, 4F)
		
		val view = TextView(context)
		val params = LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT)
		params.setMargins(margin, margin, margin, margin)
		view.layoutParams = params
		view.setPadding(padding, padding, padding, padding)
		view.text = bean.option_value_name
		//选项值id
		view.tag = bean.product_option_value_id
		//背景
		view.background = ContextCompat.getDrawable(view.context,
				R.drawable.selector_product_options_bg)
		//文字颜色
		view.setTextColor(ContextCompat.getColorStateList(view.context,
				R.drawable.selector_product_options_bg))
		//第一次进来是刷新数据默认选中
		if (required) {
			// Only the chip whose value id matches the first entry starts selected, and only when
			// a choice is required.
			if (optionList[0].product_option_value_id == bean.product_option_value_id) {
				view.isSelected = true
			}
		}
		view.setOnClickListener { onClickEvent(it) }
		addView(view)
	}
	
	private fun onClickEvent(view: View) {
		if (view.isEnabled) {
			//switch selected state
			switchSelected(view)
		}
		
	}
	
	private fun switchSelected(view: View) {
		if (singleSelect) {
			if (required) {
				//必须选取,单选
				if (!view.isSelected) {
					// Only enabled chips are cleared, so a disabled chip that is already selected
					// stays selected.
					val filter = getAllViews().filter { it.isEnabled }
					filter.forEach { it.isSelected = false }
					view.isSelected = true
				}
			} else if (view.isSelected) {
				//可不选取,单选,已选中则取消
				view.isSelected = !view.isSelected
			} else {
				//可不选取,单选
				val filter = getAllViews().filter { it.isEnabled }
				filter.forEach { it.isSelected = false }
				view.isSelected = true
			}
		} else {
			//多选
			if (required) {
				//必须选取,多选
				var filter = getAllViews().filter {
					it.isSelected
				}
				// The chip is cleared only while some other chip stays selected. With one selected
				// chip, clicking it again leaves it selected, so at least one stays picked.
				if (filter.size > 1 && view.isSelected) {
					//至少保留一个
					view.isSelected = false
				} else if (!view.isSelected) {
					view.isSelected = true
				}
			} else {
				//可不要选,多选
				view.isSelected = !view.isSelected
			}
		}
	}
	
	fun getAllViews(): List<View> {
		val views = mutableListOf<View>()
		for (i in 0 until childCount) {
			views.add(getChildAt(i))
		}
		return views
	}
	
	/**
	 * Builds the string in chip order. For option id 5: one chip tagged 12 gives "{5:12}", chips
	 * 12 and 15 give "{5:[12,15]}", and no selection gives "".
	 */
	fun getResult(): String {
		val filter = getAllViews().filter { it.isSelected }
		var str = ""
		str = if (filter.size == 1) {
			"{${optionList[0].product_option_id}:${filter[0].tag}}"
		} else if (filter.isNotEmpty()) {
			val s = StringBuilder()
			s.append("[")
			filter.forEachIndexed { index, view ->
				s.append(view.tag)
				if (index != filter.lastIndex) {
					s.append(",")
				}
			}
			s.append("]")
			"{${optionList[0].product_option_id}:$s}"
		} else {
			""
		}
		return str
	}
}
