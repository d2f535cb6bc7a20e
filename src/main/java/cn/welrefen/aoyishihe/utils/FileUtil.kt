package cn.welrefen.aoyishihe.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * Object name:    FileUtil
 * Description:    File util
 */
object FileUtil {
    
    /**
     * Evaluated once when the object is first used, so later storage changes are not picked up.
     */
    private val rootPath: String = Environment.getExternalStorageDirectory().absolutePath + File.separator + "OpenCart"
    
    fun getRootPath() = rootPath
    
    /**
     * method: saveFile, the specified directory(File) is created by file.mkdirs()
     */
    fun saveFile(file: File) {
        file.mkdirs()
    }
    
    /**
     * method: saveImage, if the root path does not exist, automatical creation
     */
    fun saveImage(bitmap: Bitmap, fileName: String) {
        saveImage(bitmap, rootPath, fileName)
    }
    
    fun saveImage(bitmap: Bitmap, path: String, fileName: String) {
        // Only the root folder is created; a different path passed in must already exist or the
        // write fails and is logged.
        val rootFile = File(rootPath)
        if (!rootFile.exists()) {
            rootFile.mkdirs()
        }
        
        var bos: BufferedOutputStream
        val file = File(path, fileName)
        try {
            bos = BufferedOutputStream(FileOutputStream(file))
            //CompressFormat.JPEG(.jpg)/.PNG(.png)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos)
            bos.flush()
            bos.close()
        } catch (e: Exception) {
            // Failures are logged, not thrown, so callers cannot tell whether the image was
            // written.
            LogUtil.d("fileError", e.message)
        }
    }
    
    /**
     * method: getUri
     * description: turns a "file" uri of an image into its media store content uri when one is found,
     * otherwise returns the intent's data
     */
    fun getUri(context: Context, intent: Intent): Uri? {
        var uri: Uri? = intent.data
        
        val type: String? = intent.type
        if (uri != null && type != null && uri.scheme == "file") {
            if (type.contains("image/")) {
                // With no encoded path there is nothing to look up, so the original file uri is
                // returned.
                val path = uri.encodedPath ?: return uri
                val imagePath = Uri.decode(path)
                val contentResolver = context.contentResolver
                
                // This shadows the outer uri, so a failed lookup returns null instead of the file
                // uri.
                @Suppress("NAME_SHADOWING") var uri: Uri? = null
                var id = 0
                val cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        arrayOf(MediaStore.Images.ImageColumns._ID),
                        "(" + MediaStore.Images.ImageColumns.DATA + "=?)",
                        arrayOf(imagePath),
                        null)
                if (cursor != null) {
                    cursor.moveToFirst()
                    // When several rows match, the id of the last one wins.
                    while (!cursor.isAfterLast) {
                        id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID))
                        cursor.moveToNext()
                    }
                    cursor.close()
                    
                    // An id of 0 means no row was found, and no content uri is built.
                    if (id != 0) {
                        uri = Uri.parse("content://media/external/images/media/$id")
                    }
                }
                if (uri != null) {
                    return uri
                }
            }
        }
        return uri
    }
    
    /**
     * method: getFolderSize
     * description: return bytes size of the file
     */
    fun getFolderSize(file: File): Long {
        var size: Long = 0
        try {
            val fileList = file.listFiles()
            // listFiles returns null for a non-directory or unreadable folder; the exception is
            // swallowed and 0 is returned.
            for (fileItem in fileList) {
                //when file is directory, to get some files use of recursion
                size = if (fileItem.isDirectory) size + getFolderSize(fileItem) else size + fileItem.length()
            }
        } catch (e: Exception) {
        }
        return size
    }
    
}
