/*
 * Formats a duration in milliseconds as days, hours, minutes and seconds joined by ":", with each
 * field padded to at least two digits.
 */
package cn.welrefen.aoyishihe.utils

object TimeUtil {
    /**
     * Leftover milliseconds are dropped by integer division. For example, 90061000 ms is 90061 s:
     * 1 day leaves 3661 s, which is 1 hour, 1 minute and 1 second, giving "01:01:01:01". Days have
     * no cap, so 100 or more days shows three digits.
     */
    fun getTimeFormMillis(timeMillis: Long): String {
        val sb = StringBuilder()

        // 总秒数
        val allSeconds = timeMillis / 1000

        val hour = 3600L
        val day = 86400L

        // 着手换算
        val days = allSeconds / day
        val hours = (allSeconds % day) / hour
        // Taking the remainder by an hour also removes whole days, because a day is a whole number
        // of hours.
        val minutes = (allSeconds % hour) / 60
        val seconds = allSeconds % 60

        // 拼接字符串
        if (days < 10) {
            sb.append("0$days")
        } else {
            sb.append(days)
        }
        sb.append(":")
        if (hours < 10) {
            sb.append("0$hours")
        } else {
            sb.append(hours)
        }
        sb.append(":")
        if (minutes < 10) {
            sb.append("0$minutes")
        } else {
            sb.append(minutes)
        }
        sb.append(":")
        if (seconds < 10) {
            sb.append("0$seconds")
        } else {
            sb.append(seconds)
        }

        return sb.toString()
    }
}
