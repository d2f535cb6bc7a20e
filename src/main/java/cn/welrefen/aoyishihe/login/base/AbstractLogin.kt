package cn.welrefen.aoyishihe.login.base

import cn.welrefen.aoyishihe.ui.AbstractActivity

/**
 * @desc 定义授权方式的抽象类
 */

abstract class AbstractLogin {

    /**
     * The outcome is reported through callback, possibly after an activity result arrives.
     */
    abstract fun executeLogin(activity: AbstractActivity, callback: ILoginCallback)

}
