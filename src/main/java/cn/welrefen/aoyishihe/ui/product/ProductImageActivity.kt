/*
 * Shows a swipeable gallery of image strings that Glide loads, passed in the intent as a JSON
 * array under "photo" and opened at the index under "current". The toolbar title follows the
 * visible page as "n/total". A tap on a page closes the screen. A long press first asks for
 * storage write permission, then loads that image as a bitmap on a background thread and saves it
 * as a file, reporting the outcome with a toast back on the UI thread.
 */
package cn.welrefen.aoyishihe.ui.product

import android.Manifest
import android.graphics.Bitmap
import android.support.v4.view.ViewPager

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.ui.product.adapter.ImageAdapter
import cn.welrefen.aoyishihe.utils.FileUtil
import cn.welrefen.aoyishihe.utils.toastShort

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.activity_product_image.*

class ProductImageActivity : ArchActivity<ProductDetailViewModel>() {
    private lateinit var adapter: ImageAdapter
    override fun setContentLayout(): Int {
        return R.layout.activity_product_image
    }

    override fun initView() {
        immersiveStyle()
        showToolbar()
        // Without extras the screen stays empty and adapter is never initialised, so nothing below
        // may run in that case.
        if (intent.extras == null) {
            return
        }
        // The anonymous TypeToken subclass keeps the generic List<String> type at runtime so Gson
        // can build a list of strings and not an untyped one.
        val type = object : TypeToken<List<String>>() {

        }.type
        val gson = Gson()
        val dataList: List<String> = gson.fromJson(intent.extras!!.getString("photo"), type)
        val current = intent.extras!!.getInt("current")
        // The index is zero-based and the title one-based: current 0 with 5 images gives "1/5".
        val title = "${current + 1}/${dataList.size}"
        abstract_tool_bar.setTitle(title)
        adapter = ImageAdapter(this, dataList)
        photo_pager.adapter = adapter
        // Passing false jumps straight to the start page without a scroll animation.
        photo_pager.setCurrentItem(current, false)
        adapter.setOnItemClickListener {
            finish()
        }
        // Long press saves the image after the storage permission is granted
        adapter.setOnItemLongClickListener { position ->
            RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe {
                run {
                    // it is true only when the permission was granted; on denial the long press
                    // does nothing.
                    if (it) {
                        Thread {
                            // Glide's submit().get() blocks until the bitmap loads, so this runs
                            // on a plain thread and not the UI thread. It throws when the image
                            // can't be loaded, such as offline, and the failure is told instead.
                            val bitmap: Bitmap = try {
                                Glide.with(this).asBitmap().load(dataList[position]).submit().get()
                            } catch (e: Exception) {
                                runOnUiThread {
                                    toastShort(this, e.message)
                                }
                                return@Thread
                            }
                            // The success toast is posted only after saveImage returns, and the
                            // file is named by the current time in milliseconds.
                            FileUtil.saveImage(bitmap, "${System.currentTimeMillis()}.jpg")
                            runOnUiThread {
                                toastShort(this, R.string.done)
                            }
                        }.start()

                    }
                }
            }
        }
        photo_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Same one-based numbering as the first title, recomputed on every page change.
                val title = "${position + 1}/${dataList.size}"
                abstract_tool_bar.setTitle(title)
            }
        })
    }
}
