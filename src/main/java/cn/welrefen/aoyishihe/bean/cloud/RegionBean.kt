/*
 * Parses the region tree and exposes every level through IRegionEntity. Code can therefore walk
 * countries, zones, cities and counties with the same four properties.
 */
package cn.welrefen.aoyishihe.bean.cloud

import cn.welrefen.aoyishihe.bean.local.IRegionEntity

/**
 * Countries hold zones, zones hold cities, cities hold counties; each level links to its parent by
 * id, and an empty list ends the chain.
 */
class RegionBean : BaseBean() {
    var countries: List<CountriesBean> = listOf()

    class CountriesBean : IRegionEntity {
        var country_id: Int = 0
        var name: String = ""
        var zones: List<ZonesBean> = listOf()

        // These getters read the fields on each call, so they follow later changes to the vars.
        override val regionId: Int get() = country_id
        // A country is the top level, so its parentId is fixed at 0.
        override val parentId: Int get() = 0
        override val regionName: String get() = name
        // Kotlin's List is covariant, so the List<ZonesBean> is returned as a List<IRegionEntity>
        // without copying.
        override val itemList: List<IRegionEntity> get() = zones
    }

    class ZonesBean : IRegionEntity {
        var zone_id: Int = 0
        var country_id: Int = 0
        var name: String = ""
        var cities: List<CitiesBean> = listOf()

        override val regionId: Int get() = zone_id
        /**
         * For zone_id 5 in country_id 2, regionId is 5 and parentId is 2.
         */
        override val parentId: Int get() = country_id
        override val regionName: String get() = name
        override val itemList: List<IRegionEntity> get() = cities
    }

    class CitiesBean : IRegionEntity {
        var city_id: Int = 0
        var zone_id: Int = 0
        var name: String = ""
        var counties: List<CountiesBean> = listOf()

        override val regionId: Int get() = city_id
        override val parentId: Int get() = zone_id
        override val regionName: String get() = name
        override val itemList: List<IRegionEntity> get() = counties
    }

    class CountiesBean : IRegionEntity {
        var county_id: Int = 0
        var city_id: Int = 0
        var name: String = ""

        override val regionId: Int get() = county_id
        override val parentId: Int get() = city_id
        override val regionName: String get() = name
        /**
         * Counties have no children, so itemList always returns a new empty list.
         */
        override val itemList: List<IRegionEntity> get() = listOf()
    }
}
