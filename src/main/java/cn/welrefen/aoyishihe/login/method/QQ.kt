/*
 * Runs QQ sign-in through the Tencent SDK in two steps before passing control to the shared shop
 * sign-in. The activity result goes to the SDK together with QQUiListener. Its onComplete parses
 * the token JSON, stores the openid and token on the Tencent instance, and then requests the
 * user's profile. That profile and the token become a LoginEntity for the shared checkConnect. A
 * cancel or error at either step goes straight to the callback.
 */
package cn.welrefen.aoyishihe.login.method

import cn.welrefen.aoyishihe.bean.cloud.qq.QQTokenBean
import cn.welrefen.aoyishihe.bean.cloud.qq.QQUserInfo
import cn.welrefen.aoyishihe.bean.local.LoginEntity
import cn.welrefen.aoyishihe.enums.LoginMethod
import cn.welrefen.aoyishihe.login.base.AbstractLogin
import cn.welrefen.aoyishihe.login.base.ILoginCallback
import cn.welrefen.aoyishihe.ui.AbstractActivity

import com.google.gson.Gson
import com.sina.weibo.sdk.utils.LogUtil
import com.tencent.connect.UserInfo
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

/**
 * @desc QQ登录api
 */

class QQ : AbstractLogin() {

    override fun executeLogin(activity: AbstractActivity, callback: ILoginCallback) {
        // A new Tencent instance is made for each login; the listener and the user info request
        // both use this same instance, which holds the token.
        val tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity)
        val qqUiListener = QQUiListener(activity, tencent, callback)
        activity.setOnActivityResultListener { requestCode, resultCode, data ->
            //只把登录请求的结果交给QQ SDK处理
            if (requestCode == 11101) {
                Tencent.onActivityResultData(requestCode, resultCode, data, qqUiListener)
            }
        }
        // The login is started after the result listener is set, so the SDK's answer is not
        // missed.
        tencent.login(activity, "all", qqUiListener)
    }

    /**
     * 获取用户信息
     */
    private fun getUserInfo(activity: AbstractActivity, tencent: Tencent, qqTokenBean : QQTokenBean, callback: ILoginCallback) {
        // This relies on openId and the access token having been set on tencent in
        // QQUiListener.onComplete before the call.
        val userInfo = UserInfo(activity, tencent.qqToken)
        userInfo.getUserInfo(object : IUiListener {
            override fun onComplete(data: Any?) {
                val userInfoStr = data.toString()
                // The answer is turned into text and parsed with Gson; a field missing from the
                // JSON keeps its default value in QQUserInfo.
                val qqUserInfo = Gson().fromJson(userInfoStr, QQUserInfo::class.java)
                // This calls the private overload below, not the base one, because the argument
                // types differ.
                checkConnect(activity, qqUserInfo, qqTokenBean, callback)
            }

            override fun onCancel() {
                callback.onLoginCancel(activity.getString(android.R.string.cancel), 0)
            }

            override fun onError(error: UiError?) {
                callback.onLoginFailed(error?.errorMessage, 0)
            }
        })
    }

    /**
     * The nickname is sent as the first name and null as the last name; the openid from the token
     * step identifies the account.
     */
    private fun checkConnect(activity: AbstractActivity, qqUserInfo : QQUserInfo, qqTokenBean : QQTokenBean, callback: ILoginCallback){
        // The shared sign-in hands this to onLoginBind when the account is not linked yet.
        val loginEntity = LoginEntity(qqUserInfo.nickname,qqUserInfo.figureurl_qq, qqTokenBean.openid, LoginMethod.QQ.code)

        LogUtil.i("QQQQQQ", qqUserInfo.figureurl_qq)

        // The QQ access token, not the openid, is passed as the token.
        checkConnect(activity, loginEntity, qqTokenBean.access_token, qqUserInfo.nickname, null, callback)
    }

    /**
     * The class is inner so it can call getUserInfo of the enclosing QQ.
     */
    internal inner class QQUiListener(private val mActivity: AbstractActivity, private val mTencent : Tencent, private val mCallback: ILoginCallback) : IUiListener {
        override fun onComplete(data: Any?) {
            // openid, access_token and expires_in are all read from the parsed text of data.
            val qqTokenBean = Gson().fromJson(data.toString(), QQTokenBean::class.java)
            mTencent.openId = qqTokenBean.openid
            // expires_in is converted to text for setAccessToken.
            mTencent.setAccessToken(qqTokenBean.access_token, qqTokenBean.expires_in.toString())
            // The profile request only starts after the openId and token are set on mTencent,
            // because UserInfo is built from tencent.qqToken.
            getUserInfo(mActivity, mTencent, qqTokenBean, mCallback)
        }

        override fun onCancel() {
            mCallback.onLoginCancel(mActivity.getString(android.R.string.cancel), 0)
        }

        override fun onError(error: UiError?) {
            mCallback.onLoginFailed(error?.errorMessage, 0)
        }
    }

}
