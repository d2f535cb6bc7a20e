/*
 * Adapts Glide to the banner library's image loader, so each slide loads its path as a string.
 */
package cn.welrefen.aoyishihe.widget

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.youth.banner.loader.ImageLoader

class BannerImageLoader : ImageLoader() {

    override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
        // Any null argument throws here through !!, before Glide runs.
        imageView!!.scaleType = ImageView.ScaleType.CENTER_CROP
        Glide.with(context!!).load(path!!.toString()).into(imageView)
    }
}
