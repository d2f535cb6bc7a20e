/*
 * Covers the Me tab of MainActivity, which meTab opens at tab index 4. Signed out, the header and
 * the orders entry lead to SignInActivity, while settings open directly. Signed in, the header
 * shows the account name and the orders entry opens the order list. The avatar flow is driven step
 * by step: the pick result is fed back, the crop request is checked, bytes are written to the
 * avatar file, and the crop result starts the upload.
 */
package cn.welrefen.aoyishihe.ui.personal

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.ShopTest
import cn.welrefen.aoyishihe.database.DBHelper
import cn.welrefen.aoyishihe.ui.account.SignInActivity
import cn.welrefen.aoyishihe.ui.main.MainActivity
import cn.welrefen.aoyishihe.ui.main.itemAt
import cn.welrefen.aoyishihe.ui.main.mainTab
import cn.welrefen.aoyishihe.ui.order.OrderListActivity
import cn.welrefen.aoyishihe.utils.ImageUtil
import com.yalantis.ucrop.UCrop
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

class PersonalTest : ShopTest() {

    private fun meTab(): MainActivity = launch(MainActivity::class.java).also { click(mainTab(it, 4)) }

    /**
     * Takes the next started activity and returns its class name; the !! fails when none was
     * started.
     */
    private fun started(from: Activity) = shadowOf(from).nextStartedActivity.component!!.className

    @Test
    fun signedOutTheMeTabLeadsToSignIn() {
        val main = meTab()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.personal_tv_sign_in).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.personal_tv_name).visibility)
        click(main.findViewById(R.id.personal_ll_header))
        assertEquals(SignInActivity::class.java.name, started(main))
        val functions = main.findViewById<RecyclerView>(R.id.personal_rv)
        click(functions.itemAt(0)) // my orders
        assertEquals(SignInActivity::class.java.name, started(main))
        click(functions.itemAt(10)) // settings serve signed-out users too
        assertEquals(SettingsActivity::class.java.name, started(main))
    }

    @Test
    fun signedInTheMeTabShowsTheAccountAndUploadsAnAvatar() {
        signIn()
        val main = meTab()
        val name = main.findViewById<TextView>(R.id.personal_tv_name)
        waitFor("the account") { name.text.toString() == "Demo User" }
        assertEquals(View.GONE, main.findViewById<View>(R.id.personal_tv_sign_in).visibility)
        click(main.findViewById<RecyclerView>(R.id.personal_rv).itemAt(0))
        assertEquals(OrderListActivity::class.java.name, started(main))

        // Avatar: pick a picture, crop it into the avatar file, which is uploaded
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        click(main.findViewById(R.id.personal_img_avatar))
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val picture = File(main.cacheDir, "picked.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The pick result carries the picked file's Uri as data, and a UCrop request is expected
        // next.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        val crop = shadowOf(main).nextStartedActivityForResult
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode)
        // resolveActivity returns null unless the crop activity is declared in the manifest.
        assertNotNull("the crop screen is declared", main.packageManager.resolveActivity(crop.intent, 0))
        // The avatar file named by getAvatarFile is written before the crop result is delivered,
        // so there is a file to upload.
        ImageUtil.getAvatarFile("avatar.png").writeBytes(byteArrayOf(9, 8, 7, 6))
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, Intent())
        // The upload counts as done once the signed-in user's stored avatar is a path containing
        // /avatar/.
        waitFor("the upload") { DBHelper.room.accountDao().loginUser.avatar?.contains("/avatar/") == true }
    }
}
