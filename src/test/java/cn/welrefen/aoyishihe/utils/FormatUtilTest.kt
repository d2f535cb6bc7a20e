/*
 * Unit-checks FormatUtil's rules for account fields, its one-line address format and its size
 * formatting, running under Robolectric.
 */
package cn.welrefen.aoyishihe.utils

import cn.welrefen.aoyishihe.bean.cloud.AddressBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FormatUtilTest {

    @Test
    fun accountFieldRules() {
        assertTrue(FormatUtil.confirmEmailLegal("ann@example.com"))
        assertFalse(FormatUtil.confirmEmailLegal("ann@"))
        // Six characters pass and five fail, which sets the password floor at six.
        assertTrue(FormatUtil.confirmPasswordLegal("123456"))
        assertFalse(FormatUtil.confirmPasswordLegal("12345"))
        // Eleven digits keep three at the front and four at the end, and ten digits keep three and
        // three; both get four stars in the middle.
        assertEquals("138****5678", FormatUtil.hidePhoneNumber("13812345678"))
        assertEquals("123****890", FormatUtil.hidePhoneNumber("1234567890"))
        // Too short to mask: returned as it is
        assertEquals("12", FormatUtil.hidePhoneNumber("12"))
    }

    @Test
    fun internationalAddressRunsFromStreetToCountry() {
        val address = AddressBean.AddressesBean().apply {
            address_1 = "1 High St"
            // A blank second address line is left out rather than joined as an empty part.
            address_2 = " "
            city_name = "Leeds"
            zone_name = "West Yorkshire"
            country_name = "United Kingdom"
            postcode = "LS1 1AA"
        }
        // The parts run from street to city, zone and country, with the postcode last in
        // parentheses.
        assertEquals("1 High St, Leeds, West Yorkshire, United Kingdom, (LS1 1AA)", FormatUtil.displayAddress(address))
    }

    @Test
    fun cacheSizes() {
        // Below 1024 the value stays in bytes with one decimal; each higher unit divides by 1024
        // and shows two decimals.
        assertEquals("512.0 Byte", FormatUtil.getFormatSize(512.0))
        assertEquals("1.50 KB", FormatUtil.getFormatSize(1536.0))
        assertEquals("2.00 MB", FormatUtil.getFormatSize(2.0 * 1024 * 1024))
        assertEquals("3.00 GB", FormatUtil.getFormatSize(3.0 * 1024 * 1024 * 1024))
    }
}
