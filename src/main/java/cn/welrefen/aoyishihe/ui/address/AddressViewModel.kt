/*
 * Wraps the server API calls used by the address screens and publishes each result through its own
 * MutableLiveData. Every method passes an API observable to rxHttpSubscribe with a success
 * consumer and an error consumer. On failure, getErrorBean builds an instance of the same bean
 * type, so each stream carries one type and observers branch on its errorCode. Values are sent
 * with postValue, which may be called from any thread and delivers on the main thread; if several
 * posts arrive before delivery, only the latest is delivered. createAddress and updateAddress
 * share createAddressData.
 */
package cn.welrefen.aoyishihe.ui.address

import android.arch.lifecycle.MutableLiveData

import cn.welrefen.aoyishihe.arch.BaseViewModel
import cn.welrefen.aoyishihe.bean.cloud.AddressBean
import cn.welrefen.aoyishihe.bean.cloud.CheckoutBean
import cn.welrefen.aoyishihe.bean.cloud.DeleteAddress
import cn.welrefen.aoyishihe.bean.cloud.RegionBean
import cn.welrefen.aoyishihe.bean.cloud.SettingsBaseBean
import cn.welrefen.aoyishihe.network.client.RetrofitClient
import cn.welrefen.aoyishihe.rx.rxHttpSubscribe

import io.reactivex.functions.Consumer

class AddressViewModel : BaseViewModel() {

    /**
     * LiveData keeps its last value, so an observer that subscribes later receives the most recent
     * result straight away.
     */
    val addressListData = MutableLiveData<AddressBean>()
    val defaultAddressData = MutableLiveData<AddressBean.AddressesBean>()
    val regionData = MutableLiveData<RegionBean>()
    val createAddressData = MutableLiveData<AddressBean.AddressesBean>()
    /**
     * Besides the server fields, each value carries the list position of the deleted row, set in
     * deleteAddress.
     */
    val deleteAddressData = MutableLiveData<DeleteAddress>()
    val checkoutData = MutableLiveData<CheckoutBean>()
    val settingsBaseData = MutableLiveData<SettingsBaseBean>()

    fun getAddressList() {
        rxHttpSubscribe(this, RetrofitClient.serverApi.getAddress(), Consumer {
            addressListData.postValue(it)
        }, Consumer {
            // On error the stream still gets an AddressBean, built by getErrorBean, so the list
            // screen can show its message instead of receiving null.
            addressListData.postValue(getErrorBean(it, AddressBean::class.java))
        })
    }

    fun setDefaultAddress(id: Int) {
        rxHttpSubscribe(this, RetrofitClient.serverApi.setDefaultAddress(id = id), Consumer {
            defaultAddressData.postValue(it)
        }, Consumer {
            defaultAddressData.postValue(getErrorBean(it, AddressBean.AddressesBean::class.java))
        })
    }

    fun deleteAddress(id: Int, position: Int) {
        rxHttpSubscribe(this, RetrofitClient.serverApi.deleteAddress(id = id), Consumer {
            // The server response does not know the row index, so the caller's position is written
            // onto the result before posting. This lets the list remove exactly that item.
            it.position = position
            deleteAddressData.postValue(it)
        }, Consumer {
            deleteAddressData.postValue(getErrorBean(it, DeleteAddress::class.java))
        })
    }

    fun createAddress(firstName: String, lastName: String?, telephone: String?, callingCode: String?, address1: String,
                      address2: String?, postcode: String?, city: String?, zoneId: Int, countryId: Int, cityId: Int?,
                      countyId: Int?, customField: String?, defaultAddress: Int) {
        // Every argument is forwarded in order, and nullable ones are passed through as they are.
        rxHttpSubscribe(this, RetrofitClient.serverApi.createAddress(firstName, lastName, telephone, callingCode,
                address1, address2, postcode, city, zoneId, countryId, cityId, countyId, customField, defaultAddress), Consumer {
            createAddressData.postValue(it)
        }, Consumer {
            createAddressData.postValue(getErrorBean(it, AddressBean.AddressesBean::class.java))
        })
    }

    fun updateAddress(addressId: Int, firstName: String, lastName: String?, telephone: String?, callingCode: String?,
                      address1: String, address2: String?, postcode: String?, city: String?, zoneId: Int, countryId: Int,
                      cityId: Int?, countyId: Int?, customField: String?, defaultAddress: Int) {
        // The update result goes to createAddressData, the same stream as create, so one observer
        // handles both outcomes.
        rxHttpSubscribe(this, RetrofitClient.serverApi.updateAddress(addressId, firstName, lastName, telephone, callingCode,
                address1, address2, postcode, city, zoneId, countryId, cityId, countyId, customField, defaultAddress), Consumer {
            createAddressData.postValue(it)
        }, Consumer {
            createAddressData.postValue(getErrorBean(it, AddressBean.AddressesBean::class.java))
        })
    }

    fun getAllRegions() {
        rxHttpSubscribe(this, RetrofitClient.serverApi.getAllRegions(), Consumer {
            regionData.postValue(it)
        }, Consumer {
            regionData.postValue(getErrorBean(it, RegionBean::class.java))
        })
    }

    /**
     * type and value are passed to updateCheckout as named arguments, and the result goes to
     * checkoutData.
     */
    fun updateCheckout(type: String, value: String) {
        rxHttpSubscribe(this, RetrofitClient.serverApi.updateCheckout(type = type, value = value), Consumer {
            checkoutData.postValue(it)
        }, Consumer {
            checkoutData.postValue(getErrorBean(it, CheckoutBean::class.java))
        })
    }

    fun getSettingsBase() {
        // The base settings load follows the same pattern as the others, and errors are posted as
        // a SettingsBaseBean from getErrorBean.
        rxHttpSubscribe(this, RetrofitClient.serverApi.getSettingsBase(), Consumer {
            settingsBaseData.postValue(it)
        }, Consumer {
            settingsBaseData.postValue(getErrorBean(it, SettingsBaseBean::class.java))
        })
    }
}
