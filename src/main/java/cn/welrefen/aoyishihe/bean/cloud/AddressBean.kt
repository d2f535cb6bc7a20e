package cn.welrefen.aoyishihe.bean.cloud

class AddressBean : BaseBean() {
    class AddressesBean {
        var address_1: String? = null
        var address_2: String? = null
        var city_name: String? = null
        var country_name: String? = null
        var county_name: String? = null
        var postcode: String? = null
        var zone_name: String? = null
    }
}
