/*
 * Starts a Twitter sign-in through TwitterAuthClient on the given activity and reports an
 * authorization failure to the login callback. The client is kept in a lateinit field so the email
 * lookup can reuse it. That lookup must therefore run only after executeLogin has assigned the
 * field, or reading it throws.
 */
package cn.welrefen.aoyishihe.login.method

import cn.welrefen.aoyishihe.login.base.AbstractLogin
import cn.welrefen.aoyishihe.login.base.ILoginCallback
import cn.welrefen.aoyishihe.ui.AbstractActivity

import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.SessionManager
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient

class Twitter : AbstractLogin() {

    private lateinit var twitterClient: TwitterAuthClient

    override fun executeLogin(activity: AbstractActivity, callback: ILoginCallback) {

        twitterClient = TwitterAuthClient()
        twitterClient.authorize(activity, object : Callback<TwitterSession>() {
            override fun success(result: Result<TwitterSession>?) {
                val name = result?.data?.userName
                val userId = result?.data?.userId
            }

            override fun failure(exception: TwitterException?) {
                // A null exception gives a null message, and the second argument is always 0 here.
                callback.onLoginFailed(exception?.message, 0)
            }
        })
    }

    private fun getTwitterUserEmail(name: String?, userId: Long?, callback: ILoginCallback) {
        val twitterCore = TwitterCore.getInstance()
        val sessionManager: SessionManager<TwitterSession> = twitterCore.sessionManager
        // The session is read from the shared TwitterCore session manager, so it is whatever
        // session the SDK currently holds as active.
        val activeSession = sessionManager.activeSession
        // The email request is made only when name is null or empty and userId is present. Every
        // other combination goes to onLoginFailed with an empty message and code 0.
        if (name.isNullOrEmpty() && userId != null) {
            twitterClient.requestEmail(activeSession, object : Callback<String>() {
                override fun success(result: Result<String>?) {

                }

                override fun failure(exception: TwitterException?) {

                }
            })
        } else {
            callback.onLoginFailed("", 0)
        }
    }

}
