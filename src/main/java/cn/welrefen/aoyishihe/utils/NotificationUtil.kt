/*
 * Shows short or long toasts from text or a string resource, skipping silently on a null context;
 * the extension forms call the top-level ones.
 */
package cn.welrefen.aoyishihe.utils

import android.content.Context
import android.widget.Toast

/**
 * Description:    Notification util
 */


fun toastShort(context: Context?, message: String?) {
    if (context != null) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}

fun toastShort(context: Context?, resId: Int) {
    if (context != null) {
        Toast.makeText(context, context.getString(resId), Toast.LENGTH_SHORT).show()
    }
}

@JvmName("toastShortOn")
fun Context?.toastShort(message: String?) = toastShort(this, message)

@JvmName("toastShortOn")
fun Context?.toastShort(resId: Int) = toastShort(this, resId)

fun toastLong(context: Context?, message: String?) {
    if (context != null) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }
}
