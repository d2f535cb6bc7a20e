/*
 * Adds or edits a shipping address and saves it through AddressViewModel. initView reads the
 * optional "address" extra and fills the form. It then observes three LiveData streams: the region
 * tree, the shop settings and the save result. The region ids come from either a pick in
 * RegionDialog or a name match against the tree for an edited address. save() sends these ids with
 * the form fields. countryId 0 means no region is set yet and blocks saving. The calling code
 * comes from the edited address, or else from the first code in the cached shop settings.
 */
package cn.welrefen.aoyishihe.ui.address

import android.app.Activity
import android.arch.lifecycle.Observer

import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.StaticData
import cn.welrefen.aoyishihe.arch.ArchActivity
import cn.welrefen.aoyishihe.bean.cloud.AddressBean
import cn.welrefen.aoyishihe.bean.cloud.RegionBean
import cn.welrefen.aoyishihe.bean.local.IRegionEntity
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.utils.toastShort
import cn.welrefen.aoyishihe.widget.TitleToolbar
import cn.welrefen.aoyishihe.widget.dialog.RegionDialog

import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_address_edit.*

/**
 * 新增/编辑收货地址
 * Without extras it adds an address; with the extra "address" (an AddressesBean as JSON) it edits
 * that one. Either way a saved address closes the screen with RESULT_OK.
 */
class AddressEditActivity : ArchActivity<AddressViewModel>() {

    /** The address being edited, or null when adding one. */
    private var address: AddressBean.AddressesBean? = null
    // This is null until the first successful region load. Both showRegionDialog and matchRegion
    // read it.
    private var regionBean: RegionBean? = null
    /** Set when the region row was tapped before the regions had loaded. */
    private var showRegionOnLoad = false

    // countryId stays 0 until a region is picked or matched, and save() treats 0 as a missing
    // region. zoneId stays 0 when the path ends at the country.
    private var countryId = 0
    private var zoneId = 0
    // cityId and countyId stay null when the chosen path has no city or county level, and they are
    // then sent as null.
    private var cityId: Int? = null
    private var countyId: Int? = null
    // city holds the edited address's city name at first. A pick replaces it with the third
    // level's name, or with null if there is no third level.
    private var city: String? = null
    // callingCode stays null until the address or the shop settings supply one. If the settings
    // never load, save() sends it as null.
    private var callingCode: String? = null

    override fun setContentLayout(): Int {
        return R.layout.activity_address_edit
    }

    override fun initView() {
        immersiveStyle()
        showToolbar()

        val json = intent.extras?.getString("address")
        if (json != null) {
            address = Gson().fromJson(json, AddressBean.AddressesBean::class.java)
        }
        findViewById<TitleToolbar>(R.id.abstract_tool_bar).setTitle(if (address == null) R.string.add_address else R.string.edit_address)

        address?.let {
            address_edit_et_name.setText(it.firstname)
            address_edit_et_telephone.setText(it.telephone)
            address_edit_et_address1.setText(it.address_1)
            address_edit_et_address2.setText(it.address_2)
            address_edit_et_postcode.setText(it.postcode)
            address_edit_switch_default.isChecked = it.isIs_default
            address_edit_tv_region.text = listOf(it.country_name, it.zone_name, it.city_name, it.county_name)
                    .filter { name -> !name.isNullOrBlank() }.joinToString(" ")
            city = it.city_name
            // A blank calling code on the edited address leaves callingCode null, so the shop's
            // first code is used below.
            if (it.calling_code.isNotBlank()) callingCode = it.calling_code
            // The bean carries region names only, so the ids are looked up in the region list.
            viewModel.getAllRegions()
        }
        // This runs for a new address, and for an edited address that had no calling code.
        if (callingCode == null) configCallingCode()

        address_edit_ll_region.setOnClickListener {
            // If the regions have not loaded yet, the tap starts a load and sets a flag. The
            // regionData observer then opens the dialog. A failed load clears the flag so the
            // dialog does not open later.
            if (regionBean == null) {
                showRegionOnLoad = true
                viewModel.getAllRegions()
                showLoadingDialog()
            } else {
                showRegionDialog()
            }
        }
        address_edit_btn_save.setOnClickListener { save() }

        viewModel.regionData.observe(this, Observer {
            dismissLoadingDialog()
            if (it!!.errorCode == HttpCode.SUCCESS.code) {
                regionBean = it
                // Names are matched only while countryId is 0, that is, before any pick. A later
                // region load therefore never overwrites what the user chose.
                if (address != null && countryId == 0) matchRegion(it, address!!)
                if (showRegionOnLoad) {
                    showRegionOnLoad = false
                    showRegionDialog()
                }
            } else {
                showRegionOnLoad = false
                toastShort(this, it.message)
            }
        })
        viewModel.settingsBaseData.observe(this, Observer {
            // The answer is cached in StaticData before configCallingCode runs, so that call reads
            // it from the cache instead of fetching again.
            if (it!!.errorCode == HttpCode.SUCCESS.code) {
                StaticData.settingsBaseBean = it
                configCallingCode()
            } else {
                toastShort(this, it.message)
            }
        })
        // Create and update both answer on createAddressData.
        viewModel.createAddressData.observe(this, Observer {
            dismissLoadingDialog()
            if (it!!.errorCode == HttpCode.SUCCESS.code) {
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                toastShort(this, it.message)
            }
        })
    }

    /**
     * A new address takes the first calling code of the shop settings, fetching them if none are
     * cached yet.
     */
    private fun configCallingCode() {
        // If the cache has no calling codes, a fetch starts. The settingsBaseData observer stores
        // the answer and calls back here, and the second pass takes the first code.
        if (StaticData.settingsBaseBean.calling_codes.isNullOrEmpty()) {
            viewModel.getSettingsBase()
        } else {
            callingCode = StaticData.settingsBaseBean.calling_codes[0].code
        }
    }

    private fun showRegionDialog() {
        // A new dialog each time, so no earlier pick is left in it.
        val dialog = RegionDialog(this)
        dialog.setData(regionBean!!)
        dialog.setOnRegionListener { list -> onRegionSelected(list) }
        dialog.showDialog()
    }

    /**
     * The picked path runs country, zone, city, county; it stops at the first level without
     * children.
     */
    private fun onRegionSelected(list: List<IRegionEntity>) {
        // A path of two entries (country, zone) sets countryId and zoneId. It also resets cityId,
        // city and countyId to null, because getOrNull returns null for the missing levels.
        countryId = list[0].regionId
        zoneId = list.getOrNull(1)?.regionId ?: 0
        cityId = list.getOrNull(2)?.regionId
        city = list.getOrNull(2)?.regionName
        countyId = list.getOrNull(3)?.regionId
        address_edit_tv_region.text = list.joinToString(" ") { it.regionName }
    }

    private fun matchRegion(regionBean: RegionBean, address: AddressBean.AddressesBean) {
        // If the country or zone name is not found, all ids stay unset, so the user must pick a
        // region before saving. If only the city is missing, the country and zone ids are still
        // kept.
        val country = regionBean.countries.firstOrNull { it.name == address.country_name } ?: return
        val zone = country.zones.firstOrNull { it.name == address.zone_name } ?: return
        countryId = country.country_id
        zoneId = zone.zone_id
        val city = zone.cities.firstOrNull { it.name == address.city_name } ?: return
        cityId = city.city_id
        countyId = city.counties.firstOrNull { it.name == address.county_name }?.county_id
    }

    private fun save() {
        val name = address_edit_et_name.text.toString().trim()
        val telephone = address_edit_et_telephone.text.toString().trim()
        val address1 = address_edit_et_address1.text.toString().trim()
        val address2 = address_edit_et_address2.text.toString().trim()
        val postcode = address_edit_et_postcode.text.toString().trim()
        // The switch is sent as the number 1 or 0.
        val defaultAddress = if (address_edit_switch_default.isChecked) 1 else 0

        // The checks run in form order and stop at the first failure. The second address line and
        // the postcode may be left empty.
        if (name.isBlank()) {
            address_edit_et_name.error = getString(R.string.address_name_required)
            address_edit_et_name.requestFocus()
            return
        } else if (telephone.isBlank()) {
            address_edit_et_telephone.error = getString(R.string.phone_required)
            address_edit_et_telephone.requestFocus()
            return
        } else if (countryId == 0) {
            toastShort(this, R.string.address_region_required)
            return
        } else if (address1.isBlank()) {
            address_edit_et_address1.error = getString(R.string.address_required)
            address_edit_et_address1.requestFocus()
            return
        }

        // The form has one name field; an edited address keeps its last name.
        val lastName = address?.lastname ?: ""
        // With no edited address a new one is created. Otherwise the same values update
        // address_id, and both calls pass null in the same position.
        if (address == null) {
            viewModel.createAddress(name, lastName, telephone, callingCode, address1, address2, postcode, city,
                    zoneId, countryId, cityId, countyId, null, defaultAddress)
        } else {
            viewModel.updateAddress(address!!.address_id, name, lastName, telephone, callingCode, address1, address2,
                    postcode, city, zoneId, countryId, cityId, countyId, null, defaultAddress)
        }
        // The createAddressData observer closes the dialog on both success and failure.
        showLoadingDialog()
    }
}
