/*
 * Tests the screen that links a social-login account to a shop account, through either of its two
 * paths. Each test opens the screen with a LoginEntity serialized as JSON under "entity", as the
 * sign-in screen does. It then completes one path through the app's forms and waits until both
 * that form and the linking screen have finished. Last, it asks the server directly which shop
 * account the social uid now signs into. The answer comes from the same call the app makes for a
 * social login, read synchronously with blockingFirst.
 */
package cn.welrefen.aoyishihe.ui.account

import android.content.Intent
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.ShopTest
import cn.welrefen.aoyishihe.bean.local.LoginEntity
import cn.welrefen.aoyishihe.enums.LoginMethod
import cn.welrefen.aoyishihe.network.client.RetrofitClient
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

class ConnectTest : ShopTest() {

    /** ConnectActivity as SignInActivity's onLoginBind starts it: the social account as JSON under "entity". */
    private fun connectScreen(uid: String): ConnectActivity {
        val entity = LoginEntity("Weibo Friend", null, uid, LoginMethod.WEIBO.code)
        val screen = launch(ConnectActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), ConnectActivity::class.java).putExtra("entity", Gson().toJson(entity)))
        // The nickname from the entity shows on the screen, which shows the JSON extra was read.
        assertEquals("Weibo Friend", screen.findViewById<TextView>(R.id.connect_tv_nickname).text.toString())
        return screen
    }

    /** The shop account that the server now signs in for this social uid. */
    private fun linkedEmail(uid: String) = RetrofitClient.serverApi
            .socialLoginCallback(LoginMethod.WEIBO.code, uid, null, "Weibo Friend", null, "token", null, "")
            .blockingFirst()

    @Test
    fun connectToAnExistingAccount() {
        val connect = connectScreen("wb-1")
        click(connect.findViewById(R.id.connect_btn_connect))
        // The connect button starts the sign-in form meant for linking.
        val screen = next(connect, ConnectSignInActivity::class.java)
        // A blank field stops the sign-in before a request, with no loading dialog left up
        click(screen.findViewById(R.id.connect_sign_in_btn))
        assertEquals(screen.getString(R.string.account_required), lastToast())
        assertNull(ShadowDialog.getLatestDialog())
        screen.findViewById<EditText>(R.id.connect_sign_in_et_account).type("demo@shop.example")
        screen.findViewById<EditText>(R.id.connect_sign_in_et_password).type("demo123")
        click(screen.findViewById(R.id.connect_sign_in_btn))
        // Linking closes the linking screen too, not just the form, so both must be finishing.
        waitFor("the sign-in") { screen.isFinishing && connect.isFinishing }
        // The server now resolves this uid to the account that was just signed into.
        assertEquals("demo@shop.example", linkedEmail("wb-1").email)
    }

    @Test
    fun registerWithTheSocialAccount() {
        val connect = connectScreen("wb-2")
        // The register button leads to phone sign-up, carrying the social account along.
        click(connect.findViewById(R.id.connect_btn_register))
        val screen = next(connect, SignUpPhoneActivity::class.java)
        screen.findViewById<EditText>(R.id.sign_up_et_telephone).type("13900003333")
        click(screen.findViewById(R.id.sign_up_btn_verify_code))
        // The code is read from the server's record of sent codes, not from the screen.
        waitFor("the SMS code") { server.smsCode("13900003333") != null }
        screen.findViewById<EditText>(R.id.sign_up_et_verify_code).type(server.smsCode("13900003333"))
        screen.findViewById<EditText>(R.id.sign_up_et_password).type("secret1")
        // The sign-up form refuses to send until this agreement box is ticked.
        screen.findViewById<CheckBox>(R.id.sign_btn).isChecked = true
        click(screen.findViewById(R.id.sign_up_btn_register))
        waitFor("the sign-up") { screen.isFinishing && connect.isFinishing }
        val linked = linkedEmail("wb-2")
        // The new account takes the typed phone number, and its first name comes from the social
        // nickname.
        assertEquals("13900003333", linked.telephone)
        assertEquals("Weibo Friend", linked.firstname)
    }
}
