/*
 * The four outcomes a login reports: success, account needing a link, cancellation, or failure
 * with a code.
 */
package cn.welrefen.aoyishihe.login.base

import cn.welrefen.aoyishihe.bean.local.LoginEntity

interface ILoginCallback {

    fun onLoginSuccess(msg: String?)

    fun onLoginBind(entity: LoginEntity)

    fun onLoginCancel(msg: String?, code: Int)

    fun onLoginFailed(msg : String?, code : Int)

}
