/*
 * Registers new customers through the e-mail and phone sign-up screens. Each test checks the
 * outcome where it lands: the saved login in Room and AppPreferences, or a later sign-in with the
 * new credentials. One test shows that the region shown first on the phone form is the one the
 * account is stored under. The last test walks the refusals: a missing agreement tick caught on
 * the screen, an address already taken, and a wrong SMS code, each leaving the form open.
 */
package cn.welrefen.aoyishihe.ui.account

import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.ShopTest
import cn.welrefen.aoyishihe.StaticData
import cn.welrefen.aoyishihe.database.DBHelper
import cn.welrefen.aoyishihe.network.client.RetrofitClient
import cn.welrefen.aoyishihe.ui.account.vm.SignInViewModel
import cn.welrefen.aoyishihe.utils.preferences.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SignUpTest : ShopTest() {

    /**
     * E-mail sign-up is reached from the sign-in screen's register link.
     */
    private fun emailSignUp(): SignUpEmailActivity {
        val signIn = launch(SignInActivity::class.java)
        click(signIn.findViewById(R.id.sign_in_tv_register))
        return next(signIn, SignUpEmailActivity::class.java)
    }

    /** Asks for the SMS code on the phone sign-up screen and fills the form with the code the server sent. */
    private fun fillPhoneForm(screen: SignUpPhoneActivity, phone: String, password: String) {
        screen.findViewById<EditText>(R.id.sign_up_et_telephone).type(phone)
        click(screen.findViewById(R.id.sign_up_btn_verify_code))
        // The code button turning disabled is taken as the sign that the code was sent, so the
        // server's record is read only after it.
        waitFor("the SMS code") { !screen.findViewById<TextView>(R.id.sign_up_btn_verify_code).isEnabled }
        screen.findViewById<EditText>(R.id.sign_up_et_verify_code).type(server.smsCode(phone))
        screen.findViewById<EditText>(R.id.sign_up_et_password).type(password)
        // Ticks the agreement box, without which the form refuses to register.
        screen.findViewById<CheckBox>(R.id.sign_btn).isChecked = true
    }

    @Test
    fun signUpByEmail() {
        val screen = emailSignUp()
        screen.findViewById<EditText>(R.id.sign_up_et_email).type("new@shop.example")
        screen.findViewById<EditText>(R.id.sign_up_et_password).type("secret1")
        screen.findViewById<CheckBox>(R.id.sign_btn).isChecked = true
        click(screen.findViewById(R.id.sign_up_btn_register))
        waitFor("the sign-up") { screen.isFinishing }
        assertTrue(AppPreferences.instance.isLogin)
        assertEquals("new@shop.example", DBHelper.room.accountDao().loginUser.email)
        // A fresh sign-in with the new address and password proves the server stored the account.
        assertEquals("new@shop.example", signIn("new@shop.example", "secret1").email)
    }

    @Test
    fun signUpByPhoneWithTheSmsCode() {
        val email = emailSignUp()
        // The e-mail screen's toolbar menu switches to phone sign-up.
        click(email.findViewById(R.id.v_title_toolbar_tv_menu))
        val screen = next(email, SignUpPhoneActivity::class.java)
        // The calling codes are not loaded yet: the region row's retry loads them
        val region = screen.findViewById<TextView>(R.id.sign_up_tv_region)
        assertEquals(screen.getString(R.string.retry), region.text.toString())
        click(screen.findViewById(R.id.sign_up_ll_region))
        waitFor("the calling codes") { region.text.toString() == "China (+86)" }
        fillPhoneForm(screen, "13900001111", "secret1")
        click(screen.findViewById(R.id.sign_up_btn_register))
        waitFor("the sign-up") { screen.isFinishing }
        val account = DBHelper.room.accountDao().loginUser
        assertEquals("13900001111", account.phone)
        // The token saved with the account matches the one in preferences, as after a normal
        // sign-in.
        assertEquals(account.token, AppPreferences.instance.token)
    }

    @Test
    fun phoneSignUpSendsTheShownRegion() {
        // A shop that lists Hong Kong first, not the server's default of 86
        val settings = RetrofitClient.serverApi.getSettingsBase().blockingFirst()
        // Reversing the list puts Hong Kong first, and the form preselects the first entry.
        StaticData.settingsBaseBean = settings.apply { calling_codes = calling_codes.reversed() }
        val screen = launch(SignUpPhoneActivity::class.java)
        assertEquals("Hong Kong (+852)", screen.findViewById<TextView>(R.id.sign_up_tv_region).text.toString())
        fillPhoneForm(screen, "61234567", "secret1")
        click(screen.findViewById(R.id.sign_up_btn_register))
        waitFor("the sign-up") { screen.isFinishing }
        // Signing in with region 852 proves the account was stored under the region that was
        // shown.
        val login = SignInViewModel().apply { login("61234567", "secret1", "852", null, null) }
        waitFor("the phone sign-in") { login.loginData.value != null }
        // 200 is the error code of a successful sign-in.
        assertEquals(200, login.loginData.value!!.errorCode)
    }

    @Test
    fun refusedSignUpsKeepTheFormOpen() {
        val screen = emailSignUp()
        screen.findViewById<EditText>(R.id.sign_up_et_email).type("demo@shop.example")
        screen.findViewById<EditText>(R.id.sign_up_et_password).type("secret1")
        click(screen.findViewById(R.id.sign_up_btn_register))
        // Without the tick, the form refuses on its own with the privacy toast, before any
        // request.
        assertEquals(screen.getString(R.string.tick_the_privacy), lastToast())
        screen.findViewById<CheckBox>(R.id.sign_btn).isChecked = true
        click(screen.findViewById(R.id.sign_up_btn_register))
        // With the tick, the server refuses an address that is already registered.
        waitFor("the refusal") { lastToast() == "This account is already registered" }

        val phone = launch(SignUpPhoneActivity::class.java)
        fillPhoneForm(phone, "13900002222", "secret1")
        // Overwrites the correct code that fillPhoneForm typed, so the server rejects the sign-up.
        phone.findViewById<EditText>(R.id.sign_up_et_verify_code).type("000000x")
        click(phone.findViewById(R.id.sign_up_btn_register))
        waitFor("the refusal") { lastToast() == "The verification code is wrong" }
        // Neither refused form closed, and no login was kept.
        assertFalse(screen.isFinishing || phone.isFinishing)
        assertFalse(AppPreferences.instance.isLogin)
    }
}
