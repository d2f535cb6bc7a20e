package cn.welrefen.aoyishihe.utils

import android.content.Context
import com.bumptech.glide.Glide
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * Object name:    CacheUtil
 * Description:    Cache util
 */
object CacheUtil {
    
    /**
     * method: getGlideCacheSize
     * description: formatted size of Glide's disk cache, "0 KB" on failure
     */
    fun getGlideCacheSize(context: Context): String {
        var cacheSize = "0 KB"
        try {
            // The folder name matches Glide's default internal disk cache directory, so the size
            // reflects only that cache.
            val file = File(context.cacheDir.toString() + "/image_manager_disk_cache")
            val size = FileUtil.getFolderSize(file)
            // Any failure, such as a missing folder, leaves the "0 KB" default in place.
            cacheSize = FormatUtil.getFormatSize(size.toDouble())
        } catch (e: Exception) {
        }
        return cacheSize
    }
    
    /**
     * method: clearImageDiskCache
     * description: clears Glide's disk cache on a new thread, observed on the main thread
     */
    fun clearImageDiskCache(context: Context): Observable<Unit> {
        // Nothing runs until the caller subscribes; the emitted value carries no data and only
        // signals completion.
        return Observable.just(context)
                         .map {
                             // Glide requires clearDiskCache to run off the main thread, which is
                             // why the work is subscribed on a new thread.
                             Glide.get(context).clearDiskCache()
                         }
                         .subscribeOn(Schedulers.newThread())
                         .observeOn(AndroidSchedulers.mainThread())
    }
    
}
