/*
 * Checks the account screens against the test server. ChangeInfoActivity validates the e-mail
 * before saving, and the saved name and e-mail must match both the server's user info and the
 * signed-in row in the Room database. ChangePasswordActivity must refuse a wrong old password.
 * With the right one it must store the new password on the device and let that password sign in.
 */
package cn.welrefen.aoyishihe.ui.personal

import android.widget.TextView
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.ShopTest
import cn.welrefen.aoyishihe.database.DBHelper
import cn.welrefen.aoyishihe.network.client.RetrofitClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class AccountInfoTest : ShopTest() {

    @Test
    fun changeNameAndEmailKeptOnServerAndDevice() {
        // A customer registered by telephone has no e-mail yet, so the screen lets them enter one
        val api = RetrofitClient.serverApi
        api.sendSMS("13900000001", "86").blockingFirst()
        // Registering by telephone needs the code the server made for that number, which smsCode
        // reads back after sendSMS. blockingFirst makes each call finish before the next one
        // starts.
        api.register(null, null, "telephone", "13900000001", "86", server.smsCode("13900000001"), "secret1", "secret1", false, null, null).blockingFirst()
        signIn("13900000001", "secret1")
        val info = launch(ChangeInfoActivity::class.java)
        val email = info.findViewById<TextView>(R.id.change_info_et_email)
        info.findViewById<TextView>(R.id.change_info_et_first_name).type("Ann")
        info.findViewById<TextView>(R.id.change_info_et_last_name).type("Lee")
        email.type("ann@example")
        click(info.findViewById(R.id.change_info_btn_ok))
        // ann@example has no suffix after the domain, so it is refused with the input_legal_email
        // error on the field and the screen stays open.
        assertEquals(info.getString(R.string.input_legal_email), email.error)
        assertFalse(info.isFinishing)

        email.type("ann@example.com")
        click(info.findViewById(R.id.change_info_btn_ok))
        waitFor("info saved") { info.isFinishing }
        val me = api.getUserInfo().blockingFirst()
        assertEquals(listOf("Ann", "Lee", "ann@example.com"), listOf(me.firstname, me.lastname, me.email))
        val kept = DBHelper.room.accountDao().loginUser
        assertEquals(listOf("Ann", "Lee", "ann@example.com"), listOf(kept.firstName, kept.lastName, kept.email))
    }

    @Test
    fun changePasswordRefusesAWrongOldOne() {
        signIn()
        val screen = launch(ChangePasswordActivity::class.java)
        screen.findViewById<TextView>(R.id.change_password_et_old).type("wrong12")
        screen.findViewById<TextView>(R.id.change_password_et_new).type("newpass1")
        screen.findViewById<TextView>(R.id.change_password_et_confirm).type("newpass1")
        click(screen.findViewById(R.id.change_password_btn_ok))
        waitFor("refusal") { lastToast() == "The current password is wrong" }
        assertFalse(screen.isFinishing)

        // demo123 is accepted as the old password of the account that signIn() uses by default.
        screen.findViewById<TextView>(R.id.change_password_et_old).type("demo123")
        click(screen.findViewById(R.id.change_password_btn_ok))
        waitFor("password changed") { screen.isFinishing }
        assertEquals("newpass1", DBHelper.room.accountDao().loginUser.password)
        // Signing in again with the new password must succeed with errorCode 200.
        assertEquals(200, signIn(password = "newpass1").errorCode)
    }
}
