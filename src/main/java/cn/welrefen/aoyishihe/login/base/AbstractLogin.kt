/*
 * Base class for each social sign-in method. A subclass runs its provider's flow in executeLogin
 * and then passes the provider's user and token to checkConnect. checkConnect makes the server
 * call on an IO thread and handles the answer on the main thread, so preferences, the account
 * store, the event bus and the callback are only touched there.
 */
package cn.welrefen.aoyishihe.login.base

import cn.welrefen.aoyishihe.bean.local.LoginEntity
import cn.welrefen.aoyishihe.database.DBHelper
import cn.welrefen.aoyishihe.network.client.RetrofitClient
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.network.intercepter.HttpError
import cn.welrefen.aoyishihe.rx.RxBus
import cn.welrefen.aoyishihe.rx.RxEvents
import cn.welrefen.aoyishihe.ui.AbstractActivity
import cn.welrefen.aoyishihe.utils.preferences.AppPreferences

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import retrofit2.HttpException

/**
 * @desc 定义授权方式的抽象类
 */

abstract class AbstractLogin {

    /**
     * Subclasses report cancel and error to callback directly, and report through checkConnect
     * once they have a token.
     */
    abstract fun executeLogin(activity: AbstractActivity, callback: ILoginCallback)

    /**
     * Signs in to the shop with the social account in entity: signed in, or onLoginBind with entity
     * when the server answers UNAUTHORIZED, as the account is not linked yet.
     */
    protected fun checkConnect(activity: AbstractActivity, entity: LoginEntity, token: String, firstName: String?, lastName: String?, callback: ILoginCallback) {
        //使用粘合剂连接两个帐号
        val accountLogin: Disposable = RetrofitClient.serverApi
                .socialLoginCallback(entity.type, entity.uid, null, firstName, lastName, token, null, entity.avatar ?: "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { bean ->
                            AppPreferences.instance.token = bean!!.access_token
                            // The token and login flag are stored before any event goes out, so
                            // LoginSuccess listeners already see a signed-in state.
                            AppPreferences.instance.isLogin = true
                            DBHelper.saveAccount(bean, null)
                            //通知登录成功
                            RxBus.post(RxEvents.LoginSuccess(bean))
                            RxBus.post(RxEvents.UpdateCart())
                            // The callback runs last, once the token, account and both events are
                            // in place; its message is empty.
                            callback.onLoginSuccess("")
                        },
                        { e ->
                            if (e is HttpException && HttpError.getErrCode(e) == HttpCode.UNAUTHORIZED.code) {//未绑定
                                //跳转绑定账号界面
                                callback.onLoginBind(entity)
                            } else {
                                //连接失败
                                callback.onLoginFailed(e.localizedMessage, 0)
                            }
                        }
                )
        // Passes the Disposable to the activity, which holds this request's subscription from here
        // on.
        activity.subscribeEvent(accountLogin)
    }

}
