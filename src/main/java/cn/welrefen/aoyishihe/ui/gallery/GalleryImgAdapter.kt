/*
 * Binds each image Uri to one grid cell. Glide loads the image into the cell's ImageView and shows
 * the launcher icon until it arrives.
 */
package cn.welrefen.aoyishihe.ui.gallery

import android.net.Uri
import android.view.View
import android.widget.ImageView
import cn.welrefen.aoyishihe.R
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class GalleryImgAdapter(data: List<Uri>) : BaseQuickAdapter<Uri, GalleryImgAdapter.ViewHolder>(R.layout.item_gallery_img, data) {
    override fun convert(holder: ViewHolder?, item: Uri?) {
        // The placeholder fills recycled cells while a new image is loading.
        Glide.with(mContext).load(item!!).placeholder(R.mipmap.ic_launcher).into(holder!!.image)
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        /**
         * Looked up once per holder so that convert can reuse it on every bind.
         */
        val image: ImageView = itemView.findViewById<ImageView>(R.id.item_gallery_img)!!
    }
}
