/*
 * Formats values for display: it checks email and password input, masks the middle of phone
 * numbers, joins address fields in a region-dependent order, strikes through text and turns byte
 * counts into a single-unit size string. The methods share no state. Only displayAddress reads
 * global config (AppConfig.international), so its output changes with that setting.
 */
package cn.welrefen.aoyishihe.utils

import android.text.SpannableString
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.util.Patterns
import cn.welrefen.aoyishihe.AppConfig
import cn.welrefen.aoyishihe.bean.cloud.AddressBean
import cn.welrefen.aoyishihe.enums.Global
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Object name:    FormatUtil
 * Description:    Format util
 */
object FormatUtil {
    
    /**
     * matches() requires the whole string to be an address, so an address with surrounding text or
     * spaces fails.
     */
    fun confirmEmailLegal(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }
    
    /**
     * Only the character count is checked: "12345" fails and "123456" passes, whatever the
     * characters are.
     */
    fun confirmPasswordLegal(password: String): Boolean {
        return password.length >= 6
    }
    
    fun confirmPhoneLegal() {
    }
    
    fun hidePhoneNumber(phoneNumber: String): String {
        return try {
            var hiddenPhoneNumber = phoneNumber
            //40% of the digits are hidden
            val hiddenNumber = 0.4f
            
            // The count is truncated, so 7 characters give 2.8, which becomes 2 stars. Then
            // remainder is (7-2)/2 = 2 and restNum is 4, turning "1234567" into "12**567"; the odd
            // leftover character goes to the right side.
            val hiddenNumCount = (phoneNumber.length * hiddenNumber).toInt()
            val hiddenString = StringBuilder()
            
            for (i in 0 until hiddenNumCount) {
                hiddenString.append("*")
            }
            
            // The stars take the middle of the number; one shorter than 3 characters gets none and
            // is returned unmasked.
            val remainder = (phoneNumber.length - hiddenNumCount) / 2
            // restNum is the exclusive end index, so exactly hiddenNumCount characters are swapped
            // for as many stars and the result keeps the input's length.
            val restNum = remainder + hiddenNumCount
            
            // For 11 digits: remainder 3, restNum 7, so characters 3 to 6 are replaced by 4 stars,
            // giving "138****5678" from "13812345678".
            if (remainder > restNum) {
                //(__, restNum)
                hiddenPhoneNumber = phoneNumber.replaceRange(restNum, remainder - 1, hiddenString.toString())
            } else {
                //(remainder, __)
                hiddenPhoneNumber = phoneNumber.replaceRange(remainder, restNum, hiddenString.toString())
            }
            hiddenPhoneNumber
        } catch (e: Exception) {
            phoneNumber
        }
    }
    
    /**
     * method: displayAddress
     * description: joins the non-blank parts of the address in the order used by the current region
     */
    fun displayAddress(bean: AddressBean.AddressesBean): String {
        val stringBuilder = StringBuilder()
        // Any value other than INTERNATIONAL or DOMESTIC falls to the else branch, which builds
        // the same string as DOMESTIC.
        when (AppConfig.international) {
            // Parts run from street to country, each followed by ", ", with the postcode in
            // parentheses last. For example, address_1 "1 Main St", city "Springfield" and
            // postcode "12345" give "1 Main St, Springfield, (12345)". Without a postcode the
            // string ends in ", ".
            Global.INTERNATIONAL -> {
                if (!bean.address_1.isNullOrBlank()) {
                    stringBuilder.append("${bean.address_1}, ")
                }
                if (!bean.address_2.isNullOrBlank()) {
                    stringBuilder.append("${bean.address_2}, ")
                }
                if (!bean.city_name.isNullOrBlank()) {
                    stringBuilder.append("${bean.city_name}, ")
                }
                if (!bean.zone_name.isNullOrBlank()) {
                    stringBuilder.append("${bean.zone_name}, ")
                }
                if (!bean.country_name.isNullOrBlank()) {
                    stringBuilder.append("${bean.country_name}, ")
                }
                if (!bean.postcode.isNullOrBlank()) {
                    stringBuilder.append("(${bean.postcode})")
                }
            }
            // Parts run from zone down to street with no separator between them, so zone "Z", city
            // "C" and postcode "100000" give "ZC(100000)". county_name is used here but not in the
            // international order.
            Global.DOMESTIC     -> {
                if (!bean.zone_name.isNullOrBlank()) {
                    stringBuilder.append("${bean.zone_name}")
                }
                if (!bean.city_name.isNullOrBlank()) {
                    stringBuilder.append("${bean.city_name}")
                }
                if (!bean.county_name.isNullOrBlank()) {
                    stringBuilder.append("${bean.county_name}")
                }
                if (!bean.address_1.isNullOrBlank()) {
                    stringBuilder.append("${bean.address_1}")
                }
                if (!bean.address_2.isNullOrBlank()) {
                    stringBuilder.append("${bean.address_2}")
                }
                if (!bean.postcode.isNullOrBlank()) {
                    stringBuilder.append("(${bean.postcode})")
                }
            }
            else                -> {
                if (!bean.zone_name.isNullOrBlank()) {
                    stringBuilder.append("${bean.zone_name}")
                }
                if (!bean.city_name.isNullOrBlank()) {
                    stringBuilder.append("${bean.city_name}")
                }
                if (!bean.county_name.isNullOrBlank()) {
                    stringBuilder.append("${bean.county_name}")
                }
                if (!bean.address_1.isNullOrBlank()) {
                    stringBuilder.append("${bean.address_1}")
                }
                if (!bean.address_2.isNullOrBlank()) {
                    stringBuilder.append("${bean.address_2}")
                }
                if (!bean.postcode.isNullOrBlank()) {
                    stringBuilder.append("(${bean.postcode})")
                }
            }
        }
        // An address with every part blank yields an empty string.
        return stringBuilder.toString()
    }
    
    /**
     * method: getStrikeString
     * description: the whole string struck through
     */
    fun getStrikeString(str: String): SpannableString {
        val spannableString = SpannableString(str)
        val span = StrikethroughSpan()
        spannableString.setSpan(span, 0, spannableString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        return spannableString
    }
    
    /**
     * method: getFormatSize
     * description: Single unit conversion
     */
    fun getFormatSize(size: Double): String {
        // Byte -> KB
        val numKB = size / 1024
        // Below 1024 bytes the raw Double is printed without rounding, so 512.0 gives "512.0
        // Byte".
        if (numKB < 1) {
            return "$size Byte"
        }
        
        // KB -> MB
        val numMB = numKB / 1024
        if (numMB < 1) {
            // Keep two digits after the decimal point
            val number = BigDecimal(numKB.toString())
            // Rounded half up, so 1536 bytes gives "1.50 KB".
            val result = number.setScale(2, RoundingMode.HALF_UP).toPlainString()
            return result + " KB"
        }
        
        // MB -> GB
        val numGB = numMB / 1024
        if (numGB < 1) {
            // The BigDecimal is built from the Double's decimal string, so rounding acts on the
            // printed value; 5,242,880 bytes give "5.00 MB".
            val number = BigDecimal(numMB.toString())
            val result = number.setScale(2, RoundingMode.HALF_UP).toPlainString()
            return result + " MB"
        }
        
        // GB is the largest unit, so 2,199,023,255,552 bytes give "2048.00 GB".
        val number = BigDecimal(numGB.toString())
        return number.setScale(2, RoundingMode.HALF_UP).toPlainString() + " GB"
    }
    
}
