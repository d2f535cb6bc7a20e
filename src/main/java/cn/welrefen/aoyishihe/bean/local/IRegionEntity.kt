/*
 * Region tree node that lists its child regions in itemList.
 */
package cn.welrefen.aoyishihe.bean.local

interface IRegionEntity {

    val regionId: Int

    val parentId: Int

    val regionName: String

    val itemList: List<IRegionEntity>

}
