package cn.welrefen.aoyishihe.ui.account

import android.app.Activity
import android.support.v7.widget.RecyclerView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.ShopTest
import cn.welrefen.aoyishihe.utils.preferences.AppPreferences
import com.facebook.FacebookActivity
import com.facebook.internal.FacebookInitProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SocialSignInTest : ShopTest() {

    @Test
    fun socialSignInsAnswerNotInstalledOrCancelled() {
        // On a device the Facebook SDK starts itself through its manifest provider; the host starts no providers
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        val screen = launch(SignInActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.sign_in_other_login_rv)
        val tap = { row: Int -> click(list.findViewHolderForAdapterPosition(row)!!.itemView) }

        // QQ and Weibo answer "not installed": the loading dialog closes and nothing else opens
        for (row in listOf(0, 2)) {
            tap(row)
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
            assertNull(shadowOf(screen).nextStartedActivity)
        }
        // The WeChat SDK hands its request to the WeChat app, which is not here to answer
        tap(1)
        assertEquals("com.tencent.mm", shadowOf(screen).nextStartedActivity.component!!.packageName)
        assertNull(shadowOf(screen).nextStartedActivity)

        // Facebook opens its web sign-in screen; the user leaves it without signing in
        tap(3)
        val facebook = shadowOf(screen).nextStartedActivity
        assertEquals(FacebookActivity::class.java.name, facebook.component!!.className)
        shadowOf(screen).receiveResult(facebook, Activity.RESULT_CANCELED, null)
        shadowOf(android.os.Looper.getMainLooper()).idle()

        assertFalse(screen.isFinishing)
        assertFalse(AppPreferences.instance.isLogin)
    }
}
