/*
 * Base for one share target: executeShare sends the params from an activity and reports the
 * outcome through the callback.
 */
package cn.welrefen.aoyishihe.share.base

import cn.welrefen.aoyishihe.bean.local.ShareParams
import cn.welrefen.aoyishihe.ui.AbstractActivity

abstract class AbstractShare{
    abstract fun executeShare(activity: AbstractActivity, params: ShareParams, callback: IShareCallback)
}
