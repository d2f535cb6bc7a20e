/*
 * Body row of a multi-item track list, holding a station and time; its view type comes from two
 * flags.
 */
package cn.welrefen.aoyishihe.bean.local

import com.chad.library.adapter.base.entity.MultiItemEntity

data class TrackBody(
    val station:String,
    val time:String,
    val isCurrent:Boolean,
    val isLast:Boolean
) : MultiItemEntity {
    override fun getItemType(): Int {
        // isCurrent takes precedence over isLast, so both true gives 3, only isLast gives 4, and
        // neither gives 2.
        return if (isCurrent) {
            3
        } else if(isLast){
            4
        }else{
            2
        }
    }

}
