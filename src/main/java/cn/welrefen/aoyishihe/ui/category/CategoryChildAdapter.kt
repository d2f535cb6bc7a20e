/*
 * Binds a mixed list of category entries to two row layouts, chosen by view type: type 1 rows show
 * only a title text, and type 2 rows show a name plus an image loaded with Glide.
 */
package cn.welrefen.aoyishihe.ui.category

import android.widget.ImageView
import android.widget.TextView

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.bean.local.CategoryChild1
import cn.welrefen.aoyishihe.bean.local.CategoryChild2

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 *Describe:商品分类适配器
 */
class CategoryChildAdapter(data: List<MultiItemEntity>) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
    /**
     * The numbers registered here are matched against each item's itemType, so an item whose
     * itemType is neither 1 nor 2 has no layout registered for it.
     */
    init {
        addItemType(1, R.layout.item_category_child_1)
        addItemType(2, R.layout.item_category_child_2)
    }

    override fun convert(helper: BaseViewHolder?, item: MultiItemEntity?) {

        when (helper!!.itemViewType) {
            1 -> {
                // The cast assumes only CategoryChild1 items report view type 1 (and
                // CategoryChild2 items type 2 below); any other pairing throws ClassCastException.
                val child = item as CategoryChild1
                val mTv = helper.getView<TextView>(R.id.item_category_tv_title)
                mTv.text = child.name
            }
            2 -> {
                val child = item as CategoryChild2
                val mTv = helper.getView<TextView>(R.id.item_category_tv_name)
                val mImg = helper.getView<ImageView>(R.id.item_category_img)
                mTv.text = child.name
                // The same placeholder is shown while loading and when the image fails to load.
                Glide.with(mContext).load(child.image)
                    .placeholder(R.drawable.img_place_holder)
                    .error(R.drawable.img_place_holder)
                    .into(mImg)
            }
        }

    }
}
