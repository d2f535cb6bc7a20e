/*
 * Signs a user in with Weibo. executeLogin starts SSO authorization on the given activity, and a
 * successful token leads getUserInfo to fetch the Weibo profile through the app's Retrofit API.
 * That profile becomes a LoginEntity passed to checkConnect. Cancel, SDK failure and network
 * errors each end at the callback with 0 as the second argument.
 */
package cn.welrefen.aoyishihe.login.method

import cn.welrefen.aoyishihe.bean.local.LoginEntity
import cn.welrefen.aoyishihe.enums.LoginMethod
import cn.welrefen.aoyishihe.login.base.AbstractLogin
import cn.welrefen.aoyishihe.login.base.ILoginCallback
import cn.welrefen.aoyishihe.network.client.RetrofitClient
import cn.welrefen.aoyishihe.network.config.ServerUrl
import cn.welrefen.aoyishihe.ui.AbstractActivity

import com.sina.weibo.sdk.auth.Oauth2AccessToken
import com.sina.weibo.sdk.auth.WbAuthListener
import com.sina.weibo.sdk.auth.WbConnectErrorMessage
import com.sina.weibo.sdk.auth.sso.SsoHandler

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * @desc 微博登录api
 */

class Weibo : AbstractLogin() {

    override fun executeLogin(activity: AbstractActivity, callback: ILoginCallback) {
        // The same handler starts the authorization and later receives the activity result.
        val ssoHandler = SsoHandler(activity)
        // The Weibo screen answers through onActivityResult, which the SSO handler turns into a
        // call of the listener below.
        activity.setOnActivityResultListener { requestCode, resultCode, data ->
            ssoHandler.authorizeCallBack(requestCode, resultCode, data)
        }
        // The result listener is set before this call, so it is already in place when the Weibo
        // screen answers.
        ssoHandler.authorize(object : WbAuthListener {
            override fun onSuccess(token: Oauth2AccessToken) {
                // Nothing reaches the callback yet; success only moves on to the profile request,
                // which ends the flow.
                getUserInfo(activity, token, callback)
            }

            override fun cancel() {
                // The cancel text is the platform's own cancel string.
                callback.onLoginCancel(activity.getString(android.R.string.cancel), 0)
            }

            override fun onFailure(errorMessage: WbConnectErrorMessage?) {
                // errorMessage may be null, and then null is passed on as the message.
                callback.onLoginFailed(errorMessage?.errorMessage, 0)
            }
        })
    }

    /**
     * 获取用户信息
     */
    private fun getUserInfo(activity: AbstractActivity, token: Oauth2AccessToken, callback: ILoginCallback) {
        // The request runs on the io scheduler and delivers on the main thread, so both handlers
        // below run on the UI thread. On error, localizedMessage may be null.
        val userInfo: Disposable = RetrofitClient.serverApi
                .getWeiboUserInfo(ServerUrl.weiboUserInfo, token.token, token.uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { weiboBean ->
                            val loginEntity = LoginEntity(weiboBean.screen_name, weiboBean.avatar_large, token.uid, LoginMethod.WEIBO.code)
                            // The Weibo token and screen name go along as well, and the fifth
                            // argument is left null.
                            checkConnect(activity, loginEntity, token.token, weiboBean.screen_name, null, callback)
                        },
                        { e -> callback.onLoginFailed(e.localizedMessage, 0) }
                )
        // The subscription is handed to the activity through subscribeEvent rather than kept here.
        activity.subscribeEvent(userInfo)
    }

}
