/*
 * Checks that the gallery grid shows the device's photos. Photos is registered as the provider for
 * the external images authority and answers every query with two rows. The test grants read
 * permission for external storage so that the gallery can query, then checks that the grid gets
 * both items and that the view model keeps the provider's order.
 */
package cn.welrefen.aoyishihe.ui.gallery

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore.Images.Media
import android.support.v7.widget.RecyclerView
import cn.welrefen.aoyishihe.App
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.ShopTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class GalleryTest : ShopTest() {

    /** The device's media store, holding two photos, newest first as the query asks. */
    class Photos : ContentProvider() {
        override fun onCreate() = true
        /**
         * Selection and sort order are ignored; the values fill the caller's projection in order,
         * so they fit only a query for two columns with the path first.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(projection).apply { addRow(arrayOf("/sdcard/DCIM/new.jpg", 2000L)); addRow(arrayOf("/sdcard/DCIM/old.jpg", 1000L)) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun galleryShowsTheDevicePhotosInAGrid() {
        Robolectric.setupContentProvider(Photos::class.java, Media.EXTERNAL_CONTENT_URI.authority)
        shadowOf(App.instance).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val gallery = launch(GalleryActivity::class.java)
        val grid = gallery.findViewById<RecyclerView>(R.id.gallery_img_recycler)
        // Waits until the adapter holds both photos.
        waitFor("photos") { grid.adapter?.itemCount == 2 }
        // The last path segments compare the file names in the order the provider returned them.
        assertEquals(listOf("new.jpg", "old.jpg"), gallery.viewModel.getImageUriData().value!!.map { it.lastPathSegment })
    }
}
