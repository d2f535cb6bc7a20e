package cn.welrefen.aoyishihe.utils

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.support.v4.content.FileProvider
import cn.welrefen.aoyishihe.ui.AbstractActivity
import com.yalantis.ucrop.UCrop
import java.io.File

/**
 * Object name:    ImageUtil
 * Description:    Image util
 */
object ImageUtil {
    
    fun changeAlphaByFraction(color: Int, fraction: Float): Int {
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        val alpha = Color.alpha(color)
        // A fraction of 0.5 on an opaque color gives alpha 127; fractions above 1 are not clamped.
        return Color.argb((alpha * fraction).toInt(), red, green, blue)
    }
    
    /**
     * method: cutImageByUCrop
     * description: crops the image into a square avatar file
     */
    fun cutImageByUCrop(activity: AbstractActivity, uri: Uri?, fileName: String) {
        val avatarFile = getAvatarFile(fileName)
        // The file uri is handed to UCrop, which writes the cropped image there.
        val destinationUri = Uri.fromFile(avatarFile)     //destination uri
        // A null source uri means no crop starts and nothing is reported to the caller.
        if (uri != null) {
            //Setting of size of cropping-window and size of destination-cropped-image
            UCrop.of(uri, destinationUri)
                 .withAspectRatio(1f, 1f)
                 .withMaxResultSize(256, 256)
                 .start(activity)
        }
    }
    
    /**
     * method: getAvatarFile
     * description: file in the "OpenCart" folder of external storage
     */
    fun getAvatarFile(fileName: String): File {
        val sdCard = Environment.getExternalStorageDirectory()     // External storage directory
        val sdPath = sdCard.absolutePath                    // File path
        val dir = File(sdPath, "OpenCart")                   // Create a folder
        if (!dir.exists()) {
            // mkdir creates only this one level, which is enough because external storage already
            // exists.
            dir.mkdir()
        }
        return File(dir, fileName)
    }
    
    /**
     * method: getUriByOsVersion
     * description: file uri below Android N, FileProvider uri otherwise
     */
    fun getUriByOsVersion(context: Context, file: File): Uri {
        // From Android N, file uris shared with other apps throw FileUriExposedException, so a
        // FileProvider uri is used there.
        val imageUri: Uri = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Uri.fromFile(file)
        } else {
            //AndroidManifest.xml -> android:authorities -> ${packageName}.provider
            FileProvider.getUriForFile(context, "${context.packageName}.provider", file)
        }
        return imageUri
    }
    
}
