package cn.welrefen.aoyishihe.utils

import java.io.IOException

object UnicodeUtil {
    /**
     * 将unicode字符串转换为普通字符串
     */
    @Throws(IOException::class)
    fun unicodeToString(unicode: String): String {
        // Accepts "0x" as an alternate prefix by turning it back into a backslash before
        // splitting.
        val temp = unicode.replace("0x", "\\")
        val string = StringBuffer()
        // The text before the first prefix is empty, so the code points start at index 1.
        val hex = temp.split("\\u").toTypedArray()
        for (i in 1 until hex.size) {
            val data = hex[i].toInt(16) // 转换出每一个代码点
            string.append(data.toChar()) // 追加成string
        }
        return string.toString()
    }

    /**
     * 将普通字符串转为unicode字符串
     */
    @Throws(IOException::class)
    fun stringToUnicode(string: String): String {
        return StringBuffer().also { buffer ->
            for (element in string.indices) {
                buffer.append("\\u" + Integer.toHexString(string[element].code))
            }
        }.toString().replace("\\\\","0x")
    }
}
