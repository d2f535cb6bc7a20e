/*
 * Shows a bottom dialog where the user picks a product's variant values, extra options and
 * quantity, then passes the choice to a listener. Call setData before showOption. setData stores
 * the product, fills the header, wires the quantity and confirm buttons, and builds the variant
 * picker and option rows through initSku. showOption decides whether the confirm button means
 * buy-now or add-to-cart, and that flag is passed along in the addCart callback. getSelectedOption
 * reads the same views back to build a text summary.
 */
package cn.welrefen.aoyishihe.widget.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutCompat
import android.view.ViewGroup
import android.widget.TextView

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.cloud.productdetail.ProductDetailBean
import cn.welrefen.aoyishihe.bean.local.SkuEntity
import cn.welrefen.aoyishihe.bean.local.VariantEntity
import cn.welrefen.aoyishihe.compat.DimensionCompat
import cn.welrefen.aoyishihe.widget.dialog.base.AbstractBottomDialog
import cn.welrefen.aoyishihe.widget.sku.OptionFlowLayout
import cn.welrefen.aoyishihe.widget.sku.SkuFlowLayout

import com.bumptech.glide.Glide
import com.lxj.xpopup.util.XPopupUtils

import kotlinx.android.synthetic.main.dialog_product_options.*

class OptionDialog(context: Context) : AbstractBottomDialog(context) {


    private var onOptionListener: OptionListener? = null
    private var productDetailBean: ProductDetailBean? = null
    // Set by showOption and handed unchanged to addCart when the confirm button is tapped.
    private var buyNow = false

    fun setOptionListener(listener: OptionListener) {
        this.onOptionListener = listener
    }

    override fun getMaxHeight(): Int {
        // Caps the dialog at 85% of the window height; for example, a 2000px window gives 1700px.
        return (XPopupUtils.getWindowHeight(context) * 0.85f).toInt()
    }

    override fun setContentLayout(): Int {
        return R.layout.dialog_product_options
    }

    @SuppressLint("SetTextI18n")
    fun setData(productDetailBean: ProductDetailBean) {
        this.productDetailBean = productDetailBean
        Glide.with(context).load(productDetailBean.image)
                .placeholder(R.drawable.img_place_holder)
                .error(R.drawable.img_place_holder).into(dialog_options_img_logo)
        dialog_options_tv_name.setText(productDetailBean.name)
        dialog_options_tv_price.setText(productDetailBean.price_format)
        dialog_options_tv_quantity.setText(productDetailBean.minimum.toString())
        // The plus button has no upper limit; it parses the current text and adds one, so "3"
        // becomes "4".
        dialog_options_tv_plus.setOnClickListener { dialog_options_tv_quantity.setText((dialog_options_tv_quantity.text.toString().toInt() + 1).toString()) }
        dialog_options_tv_minus.setOnClickListener {
            val quantity = dialog_options_tv_quantity.text.toString().toInt()
            // The minus button stops at productDetailBean.minimum, which is also the starting
            // value set above; with a minimum of 2, tapping minus at 2 does nothing.
            if (quantity > productDetailBean.minimum!!.toInt()) dialog_options_tv_quantity.setText((quantity - 1).toString())
        }
        dialog_add_cart.setOnClickListener {
            // A product without options reports a null option string instead of an empty one.
            if (productDetailBean.options.isEmpty()) {
                onOptionListener?.addCart(productDetailBean.product_id, dialog_options_tv_quantity.text.toString().toInt(), null, buyNow)
            } else {
                val builder = StringBuilder()
                // Only OptionFlowLayout children are read, which skips the label TextViews placed
                // between them. Each result is followed by a comma, so two options give "a,b,"
                // with a trailing comma.
                for (i in 0 until dialog_options_ll.childCount) {
                    val childAt = dialog_options_ll.getChildAt(i)
                    if (childAt is OptionFlowLayout) {
                        val result = childAt.getResult()
                        builder.append(result + ",")
                    }
                }
                onOptionListener?.addCart(productDetailBean.product_id, dialog_options_tv_quantity.text.toString().toInt(), builder.toString(), buyNow)
            }
            // The dialog closes after the tap even when no listener is set.
            dismiss()
        }
        initSku()
    }

    fun showOption(buyNow: Boolean) {
        this.buyNow = buyNow
        if (buyNow) dialog_add_cart.text = "立即购买"
        else if (!buyNow) dialog_add_cart.setText(R.string.add_cart)
        showDialog()
    }

    private fun initSku() {
        // Clearing first means calling setData again rebuilds the rows instead of adding
        // duplicates.
        dialog_options_ll.removeAllViews()
        val skuEntityList: MutableList<SkuEntity> = ArrayList()
        val variants = productDetailBean!!.variant_data.variants
        for (variantsType in variants) {
            val list: MutableList<VariantEntity> = ArrayList()
            for (value in variantsType.values) {
                // Key format: "|variantId:variantValueId|"
                list.add(VariantEntity(value.name, value.variant_value_id, "|" + variantsType.variant_id + ":" + value.variant_value_id + "|"))
            }
            // Each variant type becomes one SkuEntity that holds its values together with their
            // keys.
            skuEntityList.add(SkuEntity(variantsType.name, variantsType.variant_id, list))
        }
        dialog_v_sku.initData(skuEntityList, productDetailBean!!.variant_data.keys, productDetailBean!!.variant_data.skus)
        // The result is forwarded only when it differs from the product already shown, so picking
        // the current product's own combination does not trigger a reload.
        dialog_v_sku.setOnResultListener { result ->
            if (result != productDetailBean!!.product_id) onOptionListener?.onSkuListener(result)
        }

        dialog_options_ll.removeAllViews()
        for (option in productDetailBean!!.options) {
            val textView = TextView(context)
            val params = LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            // A 10dp top margin separates each option's label from the row above it.
            val dp10 = DimensionCompat.dp2px(textView.context, 10f)
            params.setMargins(0, dp10, 0, 0)
            textView.layoutParams = params
            textView.setTextColor(ContextCompat.getColor(textView.context, R.color.text_black))
            textView.text = option.name
            // Each option adds a label TextView followed by its OptionFlowLayout, which is why the
            // readers filter children by type.
            dialog_options_ll.addView(textView)
            // Radio and select options are passed true for the boolean argument; any other option
            // type is passed false. option.required is passed through unchanged.
            dialog_options_ll.addView(OptionFlowLayout(context).apply { initData(option.option_values, (option.type == "radio" || option.type == "select"), option.required) })
        }
    }

    fun getSelectedOption(): String? {
        val stringBuilder = StringBuilder()
        // Selected variant labels come first, then selected option labels, each followed by a
        // space; the quantity and R.string.one_a are appended last, giving for example "Red L 2"
        // followed by that string.
        dialog_v_sku.getAllFlow().filterIsInstance<SkuFlowLayout>()
                .flatMap { it.getAllViews().filter { view -> view.isSelected } }
                .forEach { stringBuilder.append((it as TextView).text.toString() + " ") }
        for (i in 0 until dialog_options_ll.childCount) {
            val childAt = dialog_options_ll.getChildAt(i)
            if (childAt is OptionFlowLayout) {
                childAt.getAllViews().filter { view -> view.isSelected }
                        .forEach { stringBuilder.append((it as TextView).text.toString() + " ") }
            }
        }
        stringBuilder.append(dialog_options_tv_quantity.text)
        stringBuilder.append(context.getString(R.string.one_a))
        return stringBuilder.toString()
    }

    // onSkuListener receives a product id that differs from the current one; addCart receives the
    // product id, the quantity, the option string (or null) and the buy-now flag.
    interface OptionListener {
        fun onSkuListener(productId: Int)
        fun addCart(productId: Int, quantity: Int, option: String?, buyNow: Boolean)
    }
}
