/*
 * Runs WeChat sign-in. It registers the app with the WeChat SDK, sends an authorization request,
 * then reacts to WechatLogin events on RxBus that carry the response code. That code is exchanged
 * for an access token and openid, which fetch the user profile, and the profile is sent to the
 * server's social-login endpoint. On success the server token and login flag are stored, the
 * account is saved, and login and cart events are posted before onLoginSuccess. An HTTP
 * unauthorized error is turned into a bind request instead.
 */
package cn.welrefen.aoyishihe.login.method

import cn.welrefen.aoyishihe.bean.local.LoginEntity
import cn.welrefen.aoyishihe.database.DBHelper
import cn.welrefen.aoyishihe.enums.LoginMethod
import cn.welrefen.aoyishihe.login.base.AbstractLogin
import cn.welrefen.aoyishihe.login.base.ILoginCallback
import cn.welrefen.aoyishihe.network.client.RetrofitClient
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.network.config.ServerUrl
import cn.welrefen.aoyishihe.rx.RxBus
import cn.welrefen.aoyishihe.rx.RxEvents
import cn.welrefen.aoyishihe.ui.AbstractActivity
import cn.welrefen.aoyishihe.utils.preferences.AppPreferences

import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import retrofit2.HttpException

/**
 * 微信
 */
class Wechat : AbstractLogin() {

    override fun executeLogin(activity: AbstractActivity, callback: ILoginCallback) {

        // 注册appid
        val api =
            WXAPIFactory.createWXAPI(
                activity,
                "YOUR_WECHAT_APP_ID",
                false
            )
        api.registerApp("YOUR_WECHAT_APP_ID")

        //构造Req
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "opencart_wechat_login"
        //发送请求
        api.sendReq(req)

        // These vars are set by the chain steps below and read in the error handler. A failure in
        // a later request can therefore still build a bind entity from data fetched earlier. If an
        // earlier step fails, they keep their initial values.
        var token = ""
        var avatar = ""
        var openId = ""
        var nickname = ""

        // Each WechatLogin event drives the chain. The three requests run on the io scheduler, and
        // only the final result or error is observed on the main thread.
        val disposable = RxBus.receive(RxEvents.WechatLogin::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap {
                RetrofitClient.serverApi.getWechatToken(
                    ServerUrl.wechatToken,
                    "YOUR_WECHAT_APP_ID",
                    "YOUR_WECHAT_APP_SECRET",
                    it.resp.code,
                    "authorization_code"
                )
            }
            .flatMap {
                // The WeChat token is saved here because the next response replaces it in the
                // chain, yet the social-login call still needs it.
                token = it.access_token
                openId = it.openid
                RetrofitClient.serverApi.getWechatUserInfo(
                    ServerUrl.wechatUserInfo,
                    it.access_token,
                    it.openid
                )
            }
            .flatMap {
                avatar = it.headimgurl
                nickname = it.nickname

                // The WeChat access token is passed as the social token, and the two null
                // arguments are left unset for this login method.
                RetrofitClient.serverApi.socialLoginCallback(
                    LoginMethod.WECHAT.code,
                    it.openid,
                    it.unionid,
                    it.nickname,
                    null,
                    token,
                    null,
                    it.headimgurl
                )
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({

                // This access_token comes from the server's social-login response, not from
                // WeChat.
                AppPreferences.instance.token = it.access_token
                AppPreferences.instance.isLogin = true
                DBHelper.saveAccount(it, null)

                RxBus.post(RxEvents.LoginSuccess(it))
                RxBus.post(RxEvents.UpdateCart())

                callback.onLoginSuccess("")

            }, {
                // An HTTP unauthorized error from any of the three requests leads to onLoginBind
                // with whatever profile fields were collected. Every other error reports its
                // localized message with code 0.
                if (it is HttpException && it.code() == HttpCode.UNAUTHORIZED.code) {

                    val loginAccount = LoginEntity(
                        nickname = nickname,
                        avatar = avatar,
                        uid = openId,
                        type = LoginMethod.WECHAT.code
                    )
                    callback.onLoginBind(loginAccount)
                } else {
                    callback.onLoginFailed(it.localizedMessage, 0)
                }

            })
        // The subscription is registered with the activity through subscribeEvent.
        activity.subscribeEvent(disposable)
    }

}
