/*
 * Shows the device's images in a three-column grid once the user grants storage read permission.
 * Granting the permission starts the view model's scan. The LiveData observer is registered
 * whether or not permission is given, so a denied request leaves the grid empty.
 */
package cn.welrefen.aoyishihe.ui.gallery

import android.Manifest
import android.arch.lifecycle.Observer
import android.support.v7.widget.GridLayoutManager
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.activity_gallery.*

class GalleryActivity : ArchActivity<GalleryViewModel>() {
    override fun setContentLayout() = R.layout.activity_gallery

    override fun initView() {
        val disposable = RxPermissions(this)
            .request(Manifest.permission.READ_EXTERNAL_STORAGE)
            .subscribe {
                if (it) {
                    // Only a granted permission triggers the MediaStore scan. A denial does
                    // nothing further.
                    viewModel.getImageUri()
                }
            }
        subscribeEvent(disposable)
        gallery_img_recycler.layoutManager = GridLayoutManager(
            this,
            3
        )

        // Each published list replaces the whole adapter, not just its data.
        viewModel.getImageUriData().observe(this, Observer { uriList ->
            gallery_img_recycler.adapter = GalleryImgAdapter(uriList!!)
        })
    }
}
