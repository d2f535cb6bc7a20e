/*
 * Parses a list of addresses. Each AddressesBean is itself a BaseBean and pairs non-null name and
 * phone fields with nullable address parts.
 */
package cn.welrefen.aoyishihe.bean.cloud

import com.google.gson.annotations.SerializedName

class AddressBean : BaseBean() {
    var addresses: List<AddressesBean> = listOf()

    class AddressesBean : BaseBean() {
        var address_id: Int = 0
        var firstname: String = ""
        var lastname: String = ""
        var telephone: String = ""
        var calling_code: String = ""
        var address_1: String? = null
        var address_2: String? = null
        var city_name: String? = null
        var country_name: String? = null
        var county_name: String? = null
        var postcode: String? = null
        var zone_name: String? = null
        // Gson reads either is_default or isIs_default from the JSON and writes is_default.
        @SerializedName(value = "is_default", alternate = ["isIs_default"])
        var isIs_default: Boolean = false
    }
}
