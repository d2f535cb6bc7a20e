package cn.welrefen.aoyishihe.ui.account

import android.app.Activity
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.ShopTest
import cn.welrefen.aoyishihe.database.DBHelper
import cn.welrefen.aoyishihe.ui.account.vm.SignInViewModel
import cn.welrefen.aoyishihe.utils.preferences.AppPreferences
import com.facebook.AccessToken
import com.facebook.FacebookActivity
import com.facebook.FacebookSdk
import com.facebook.Profile
import com.facebook.internal.FacebookInitProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SocialSignInTest : ShopTest() {

    @Test
    fun socialSignInsAnswerNotInstalledOrCancelled() {
        // On a device the Facebook SDK starts itself through its manifest provider; the host starts no providers
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        // The Facebook SDK reads its setup from this provider, so it must start before the sign-in
        // screen creates its buttons.
        val screen = launch(SignInActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.sign_in_other_login_rv)
        // Row positions follow the social list: 0 QQ, 1 WeChat, 2 Weibo, 3 Facebook; the holder
        // must already be laid out or the !! throws.
        val tap = { row: Int -> click(list.findViewHolderForAdapterPosition(row)!!.itemView) }

        // QQ and Weibo answer "not installed": the loading dialog closes and nothing else opens
        for (row in listOf(0, 2)) {
            tap(row)
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
            // nextStartedActivity takes the started intent off the queue, so null means this tap
            // started nothing.
            assertNull(shadowOf(screen).nextStartedActivity)
        }
        // The WeChat SDK hands its request to the WeChat app, which is not here to answer
        tap(1)
        // Reading the intent removes it from the queue, so the next line shows that the tap opened
        // only the WeChat app.
        assertEquals("com.tencent.mm", shadowOf(screen).nextStartedActivity.component!!.packageName)
        assertNull(shadowOf(screen).nextStartedActivity)

        // Facebook opens its web sign-in screen; the user leaves it without signing in
        tap(3)
        val facebook = shadowOf(screen).nextStartedActivity
        assertEquals(FacebookActivity::class.java.name, facebook.component!!.className)
        // Robolectric does not return results by itself; this hands the cancel to the SDK's
        // callback as if the user left the web screen.
        shadowOf(screen).receiveResult(facebook, Activity.RESULT_CANCELED, null)
        // The SDK answers the cancel through the main looper, so the checks below wait until it
        // has run.
        shadowOf(android.os.Looper.getMainLooper()).idle()

        // A cancel must leave the screen open, the dialog closed and the user signed out.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(screen.isFinishing)
        assertFalse(AppPreferences.instance.isLogin)
    }

    @Test
    fun facebookSignsInOrAsksToConnect() {
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        // The demo customer has linked Facebook account fb-1
        val link = SignInViewModel().apply { login("demo@shop.example", "demo123", null, "facebook", "fb-1") }
        // The link only exists once the server has answered this login.
        waitFor("the link") { link.loginData.value != null }
        // The linking login signed the user in, so the flag is cleared before launch; the check
        // near the end then shows that Facebook set it.
        AppPreferences.instance.isLogin = false
        val screen = launch(SignInActivity::class.java)
        // Taps Facebook, then the web sign-in hands the SDK its token and profile
        val facebook = { uid: String ->
            click(screen.findViewById<RecyclerView>(R.id.sign_in_other_login_rv).findViewHolderForAdapterPosition(3)!!.itemView)
            assertEquals(FacebookActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
            AccessToken.setCurrentAccessToken(AccessToken("token-$uid", FacebookSdk.getApplicationId(), uid, null, null, null, null, null, null))
            // The SDK's Profile.equals needs every field set to tell two profiles apart
            Profile.setCurrentProfile(Profile(uid, "Ann", uid, "Lee", "Ann Lee", Uri.parse("https://facebook.example/$uid")))
        }

        // The same unlinked account twice: the SDK's fetch sets an equal profile the second time
        repeat(2) {
            // The second round shows that an equal profile still opens the connect screen instead
            // of being ignored.
            facebook("fb-2")
            // Peek leaves the intent queued so next() can take and start it.
            waitFor("the connect screen") { shadowOf(screen).peekNextStartedActivity() != null }
            val connect = next(screen, ConnectActivity::class.java)
            // The nickname comes from the profile's full name, "Ann Lee".
            assertEquals("Ann Lee", connect.findViewById<TextView>(R.id.connect_tv_nickname).text.toString())
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
        }

        // fb-1 is linked, so this signs in at once and the sign-in screen finishes.
        facebook("fb-1")
        waitFor("the sign-in") { screen.isFinishing }
        assertTrue(AppPreferences.instance.isLogin)
        // The stored user is the account that linked fb-1, not a new one.
        assertEquals("demo@shop.example", DBHelper.room.accountDao().loginUser.email)
    }
}
