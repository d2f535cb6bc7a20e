/*
 * Runs a Facebook web sign-in and passes the resulting profile and token into the shop sign-in.
 * The activity's result is sent to a CallbackManager. Cancel and error come back through the
 * LoginManager callback. Success is only acted on when a ProfileTracker sees the new profile,
 * because at that point both the names and the token can be read. Cancel and error both stop the
 * tracker, so a late profile cannot start a sign-in after the user has been told the login ended.
 */
package cn.welrefen.aoyishihe.login.method

import cn.welrefen.aoyishihe.bean.local.LoginEntity
import cn.welrefen.aoyishihe.enums.LoginMethod
import cn.welrefen.aoyishihe.login.base.AbstractLogin
import cn.welrefen.aoyishihe.login.base.ILoginCallback
import cn.welrefen.aoyishihe.ui.AbstractActivity
import cn.welrefen.aoyishihe.utils.LogUtil

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.Profile
import com.facebook.ProfileTracker
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

/**
 * @desc Facebook登录api
 */

class Facebook : AbstractLogin() {

    override fun executeLogin(activity: AbstractActivity, callback: ILoginCallback) {

        // A new manager is created for each login, and it only receives results through the
        // activity listener set below.
        val callbackManager = CallbackManager.Factory.create()

        // The SDK keeps the last profile and broadcasts only a change, so it is cleared here:
        // the profile fetched after this sign-in, even an equal one, then reaches the tracker.
        Profile.setCurrentProfile(null)

        // The tracker starts tracking when it is built, which is before the login is launched at
        // the end of this method.
        val tracker = object : ProfileTracker() {
            override fun onCurrentProfileChanged(oldProfile: Profile?, currentProfile: Profile?) {
                // The SDK's current values are read instead of the arguments, so the token can be
                // checked together with the profile.
                val profile = Profile.getCurrentProfile()
                val token = AccessToken.getCurrentAccessToken()

                // The shop's sign-in needs both the profile and the token, so a partial state is
                // ignored.
                if(profile != null && token != null){
                    val userID = profile.id
                    val access_token = token.token
                    // A first name "A" and last name "B" give "A B"; a null part shows up as the
                    // text null.
                    val name = profile.firstName + " " + profile.lastName
                    val imageURI = profile.getProfilePictureUri(300, 300)
                    // One sign-in per login: later profile changes are not this login's.
                    stopTracking()
                    // The entity carries the display name, the picture URI as text and the
                    // Facebook user id, tagged with the facebook code.
                    val loginEntity = LoginEntity(name, imageURI.toString(), userID, LoginMethod.FACEBOOK.code)
                    checkConnect(activity, loginEntity, access_token, profile.firstName, profile.lastName, callback)
                }
            }
        }

        LoginManager.getInstance().registerCallback(callbackManager,
                object : FacebookCallback<LoginResult> {

                    // Success only logs here; the sign-in carries on once the tracker sees the new
                    // profile.
                    override fun onSuccess(result: LoginResult?) {
                        LogUtil.d("facebook",result.toString())
                    }

                    // The tracker is stopped before the callback, so a profile arriving later
                    // cannot start a sign-in after the cancel is reported.
                    override fun onCancel() {
                        LogUtil.d("facebook","onCancel");
                        tracker.stopTracking()
                        callback.onLoginCancel(activity.getString(android.R.string.cancel), 0)
                    }

                    override fun onError(error: FacebookException?) {
                        LogUtil.d("facebook",error.toString());
                        tracker.stopTracking()
                        callback.onLoginFailed(error?.message, 0)
                    }
                })

        // Replaces the activity's result listener so the login result reaches callbackManager;
        // without this, none of the callbacks above would fire.
        activity.setOnActivityResultListener { requestCode, resultCode, data ->
            callbackManager.onActivityResult(requestCode, resultCode, data)
        }

        // Forces the web dialog instead of the installed app.
        LoginManager.getInstance().loginBehavior = LoginBehavior.WEB_ONLY
        // The login is launched last, after the tracker, callback and result listener are in
        // place, so no result arrives before they exist.
        LoginManager.getInstance().logInWithReadPermissions(activity, listOf("public_profile", "user_friends"))

    }

}
