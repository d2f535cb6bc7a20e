/*
 * Collects the file paths of external-storage images from MediaStore, newest first by date taken,
 * and publishes them as file Uris through LiveData. getImageUri wraps the scan in an Observable
 * handed to rxSubscribe. The result is delivered with postValue, which accepts values from any
 * thread, so the activity's observer receives the list on the main thread.
 */
package cn.welrefen.aoyishihe.ui.gallery

import android.arch.lifecycle.MutableLiveData
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import cn.welrefen.aoyishihe.App
import cn.welrefen.aoyishihe.arch.BaseViewModel
import cn.welrefen.aoyishihe.rx.rxSubscribe
import cn.welrefen.aoyishihe.utils.LogUtil
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer
import java.io.File

class GalleryViewModel : BaseViewModel() {
    private val imageUriData = MutableLiveData<ArrayList<Uri>>()

    fun getImageUriData() = imageUriData

    fun getImageUri() {
        // Each subscription runs one scan and emits the collected list once.
        val observable = Observable.create(ObservableOnSubscribe<ArrayList<Uri>> { it.onNext(getImage()) })
        rxSubscribe(this, observable, Consumer { imageUriData.postValue(it) })
    }

    private fun getImage(): ArrayList<Uri> {
        val uriList = ArrayList<Uri>()
        var cursor: Cursor? = null
        try {
            // The query asks for the path and the date taken, but only the path is read. The date
            // column drives the descending sort order.
            cursor = MediaStore.Images.Media.query(
                App.instance.contentResolver,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN),
                "",
                null,
                MediaStore.Images.Media.DATE_TAKEN + " DESC"
            )
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
                    val uri = Uri.fromFile(File(path))
                    uriList.add(uri)
                }
            }
        } catch (e: Exception) {
            LogUtil.wtf(e.message!!)
        } finally {
            cursor?.close()
            // whatever was collected is returned even if something was thrown
            return uriList
        }
    }
}
