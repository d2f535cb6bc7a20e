/*
 * Draws a sectioned category list: header rows show a section title, and body rows show one
 * category's name and image. The base section adapter picks the header or body layout for each
 * item and sends headers to convertHead and all other rows to convert.
 */
package cn.welrefen.aoyishihe.ui.category

import android.widget.ImageView
import cn.welrefen.aoyishihe.AppConfig
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.local.CategorySection
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CategorySectionAdapter(data: List<CategorySection>) :
        BaseSectionQuickAdapter<CategorySection, BaseViewHolder>(R.layout.item_category_body, R.layout.item_category_header, data) {

    override fun convertHead(holder: BaseViewHolder, item: CategorySection) {
        holder.setText(R.id.item_category_head_tv_name, item.header)
    }

    override fun convert(holder: BaseViewHolder, item: CategorySection) {
        val categoryBean = item.t
        // In debug builds the name gets the category id in brackets, so id 12 named Tea shows as
        // "[12]Tea".
        holder.setText(R.id.item_category_body_tv_name, if (AppConfig.debug) "[${categoryBean.category_id}]" + categoryBean.name else categoryBean.name)
        // The same placeholder image shows while loading and stays if the load fails.
        Glide.with(this.mContext).load(categoryBean.image)
                .placeholder(R.drawable.img_place_holder)
                .error(R.drawable.img_place_holder)
                .into(holder.getView<ImageView>(R.id.item_category_body_img))
    }

}
