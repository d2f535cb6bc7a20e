package cn.welrefen.aoyishihe.utils

import java.util.Locale

object DateUtil {
    /**
     * Hours, minutes and seconds as "hh:mm:ss".
     */
    fun formatTime(hours: Long, minutes: Long, seconds: Long): String =
        String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
}
