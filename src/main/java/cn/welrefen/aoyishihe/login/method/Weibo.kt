package cn.welrefen.aoyishihe.login.method

import cn.welrefen.aoyishihe.bean.cloud.WeiboBean
import cn.welrefen.aoyishihe.bean.local.LoginEntity
import cn.welrefen.aoyishihe.database.DBHelper
import cn.welrefen.aoyishihe.enums.LoginMethod
import cn.welrefen.aoyishihe.login.base.AbstractLogin
import cn.welrefen.aoyishihe.login.base.ILoginCallback
import cn.welrefen.aoyishihe.network.client.RetrofitClient
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.network.config.ServerUrl
import cn.welrefen.aoyishihe.network.intercepter.HttpError
import cn.welrefen.aoyishihe.rx.RxBus
import cn.welrefen.aoyishihe.rx.RxEvents
import cn.welrefen.aoyishihe.ui.AbstractActivity
import cn.welrefen.aoyishihe.utils.preferences.AppPreferences

import com.sina.weibo.sdk.auth.Oauth2AccessToken
import com.sina.weibo.sdk.auth.WbAuthListener
import com.sina.weibo.sdk.auth.WbConnectErrorMessage
import com.sina.weibo.sdk.auth.sso.SsoHandler

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import retrofit2.HttpException

/**
 * @desc 微博登录api
 */

class Weibo : AbstractLogin() {

    override fun executeLogin(activity: AbstractActivity, callback: ILoginCallback) {
        val ssoHandler = SsoHandler(activity)
        // The Weibo screen answers through onActivityResult, which the SSO handler turns into a
        // call of the listener below.
        activity.setOnActivityResultListener { requestCode, resultCode, data ->
            ssoHandler.authorizeCallBack(requestCode, resultCode, data)
        }
        ssoHandler.authorize(object : WbAuthListener {
            override fun onSuccess(token: Oauth2AccessToken) {
                getUserInfo(activity, token, callback)
            }

            override fun cancel() {
                callback.onLoginCancel(activity.getString(android.R.string.cancel), 0)
            }

            override fun onFailure(errorMessage: WbConnectErrorMessage?) {
                callback.onLoginFailed(errorMessage?.errorMessage, 0)
            }
        })
    }

    /**
     * 获取用户信息
     */
    private fun getUserInfo(activity: AbstractActivity, token: Oauth2AccessToken, callback: ILoginCallback) {
        val userInfo: Disposable = RetrofitClient.serverApi
                .getWeiboUserInfo(ServerUrl.weiboUserInfo, token.token, token.uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { weiboBean -> checkConnect(activity, weiboBean, token, callback) },
                        { e -> callback.onLoginFailed(e.localizedMessage, 0) }
                )
        activity.subscribeEvent(userInfo)
    }

    private fun checkConnect(activity: AbstractActivity, weiboBean: WeiboBean, token: Oauth2AccessToken, callback: ILoginCallback) {
        val loginEntity = LoginEntity(weiboBean.screen_name, weiboBean.avatar_large, token.uid, LoginMethod.WEIBO.code)

        //使用粘合剂连接两个帐号
        val accountLogin: Disposable = RetrofitClient.serverApi
                .socialLoginCallback(LoginMethod.WEIBO.code, token.uid, null, weiboBean.screen_name, null,
                        token.token, null, weiboBean.avatar_large ?: "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { bean ->
                            AppPreferences.instance.token = bean!!.access_token
                            AppPreferences.instance.isLogin = true
                            DBHelper.saveAccount(bean, null)
                            //通知登录成功
                            RxBus.post(RxEvents.LoginSuccess(bean))
                            RxBus.post(RxEvents.UpdateCart())
                            callback.onLoginSuccess("")
                        },
                        { e ->
                            if (e is HttpException && HttpError.getErrCode(e) == HttpCode.UNAUTHORIZED.code) {//未绑定
                                //跳转绑定账号界面
                                callback.onLoginBind(loginEntity)
                            } else {
                                //连接失败
                                callback.onLoginFailed(e.localizedMessage, 0)
                            }
                        }
                )
        activity.subscribeEvent(accountLogin)
    }

}
