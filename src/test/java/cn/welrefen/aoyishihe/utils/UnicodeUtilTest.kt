package cn.welrefen.aoyishihe.utils

import org.junit.Assert.assertEquals
import org.junit.Test

class UnicodeUtilTest {

    @Test
    fun escapedTextReadsBack() {
        assertEquals("\\u41\\u4e2d", UnicodeUtil.stringToUnicode("A中"))
        assertEquals("A中", UnicodeUtil.unicodeToString(UnicodeUtil.stringToUnicode("A中")))
    }
}
