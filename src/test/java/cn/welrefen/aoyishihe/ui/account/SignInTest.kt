/*
 * Signs in through the sign-in form. On success it checks what is kept: the account row in Room,
 * the typed password, and a token matching the one in AppPreferences. It also checks that a wrong
 * password leaves the screen open and the app signed out.
 */
package cn.welrefen.aoyishihe.ui.account

import android.widget.EditText
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.ShopTest
import cn.welrefen.aoyishihe.database.DBHelper
import cn.welrefen.aoyishihe.utils.preferences.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SignInTest : ShopTest() {

    /**
     * Returns right after the tap. Each test waits for its own outcome.
     */
    private fun signInOnScreen(account: String, password: String): SignInActivity {
        val screen = launch(SignInActivity::class.java)
        screen.findViewById<EditText>(R.id.sign_in_et_account).type(account)
        screen.findViewById<EditText>(R.id.sign_in_et_password).type(password)
        click(screen.findViewById(R.id.sign_in_btn))
        return screen
    }

    @Test
    fun signInKeepsTheAccountOnTheDevice() {
        val screen = signInOnScreen("demo@shop.example", "demo123")
        waitFor("the screen to close") { screen.isFinishing }
        val account = DBHelper.room.accountDao().loginUser
        assertEquals("demo@shop.example", account.email)
        // The password typed on the screen is stored as typed.
        assertEquals("demo123", account.password)
        // The database row and the preferences must hold the same token.
        assertEquals(account.token, AppPreferences.instance.token)
        assertTrue(AppPreferences.instance.isLogin)
    }

    @Test
    fun wrongPasswordShowsTheServerError() {
        val screen = signInOnScreen("demo@shop.example", "wrong-one")
        waitFor("the error") { lastToast() == "The account or password is wrong" }
        assertFalse(screen.isFinishing)
        // A failed sign-in must not mark the app as signed in.
        assertFalse(AppPreferences.instance.isLogin)
    }
}
