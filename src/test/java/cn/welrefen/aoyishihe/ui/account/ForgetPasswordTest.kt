/*
 * Drives the password-reset screen, reached from sign-in, by phone and by e-mail. The effect is
 * checked with real sign-ins: the code the server sent becomes the new password, and the old
 * password stops working. A third test checks the region code sent with the SMS request. It also
 * checks that the resend countdown still ends when the screen is stopped and resumed in the middle
 * of it.
 */
package cn.welrefen.aoyishihe.ui.account

import android.os.Looper
import android.view.View
import android.widget.EditText
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.ShopTest
import cn.welrefen.aoyishihe.StaticData
import cn.welrefen.aoyishihe.network.client.RetrofitClient
import cn.welrefen.aoyishihe.network.config.HttpCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class ForgetPasswordTest : ShopTest() {

    private fun resetScreen(): ForgetPasswordActivity {
        val signIn = launch(SignInActivity::class.java)
        click(signIn.findViewById(R.id.sign_in_tv_reset))
        return next(signIn, ForgetPasswordActivity::class.java)
    }

    @Test
    fun resetByPhoneSendsANewPassword() {
        val screen = resetScreen()
        screen.findViewById<EditText>(R.id.forget_password_et_telephone).type("13800138000")
        click(screen.findViewById(R.id.forget_password_btn_verify_code))
        waitFor("the SMS code") { server.smsCode("13800138000") != null }
        // The button turning unclickable marks the countdown's start, so the code request has gone
        // through on the screen's side.
        waitFor("the countdown") { !screen.findViewById<View>(R.id.forget_password_btn_verify_code).isClickable }
        screen.findViewById<EditText>(R.id.forget_password_et_verify_code).type(server.smsCode("13800138000"))
        click(screen.findViewById(R.id.forget_password_btn_continue))
        waitFor("the reset") { screen.isFinishing }
        assertEquals("A new password has been sent to 13800138000", lastToast())
        // Signing in with the phone number and the sent code as the password proves the reset
        // changed the password.
        assertEquals("demo@shop.example", signIn("13800138000", server.smsCode("13800138000")).email)

        // Only a failure is asserted, by comparing with the success code rather than matching a
        // specific error code.
        assertNotEquals(HttpCode.SUCCESS.code, signIn("demo@shop.example", "demo123").errorCode)
    }

    @Test
    fun resetByEmailOnlyForARegisteredAddress() {
        val screen = resetScreen()
        // The change link switches the form from phone to e-mail.
        click(screen.findViewById(R.id.forget_password_tv_change))
        screen.findViewById<EditText>(R.id.forget_password_et_email).type("nobody@shop.example")
        click(screen.findViewById(R.id.forget_password_btn_continue))
        waitFor("the refusal") { lastToast() == "No account is registered with nobody@shop.example" }
        // A refused address keeps the form open for another try.
        assertFalse(screen.isFinishing)

        screen.findViewById<EditText>(R.id.forget_password_et_email).type("demo@shop.example")
        click(screen.findViewById(R.id.forget_password_btn_continue))
        waitFor("the reset") { screen.isFinishing }
        // For an e-mail reset, the server records the code under the address itself.
        assertEquals("demo@shop.example", signIn("demo@shop.example", server.smsCode("demo@shop.example")).email)
    }

    @Test
    fun codeGoesToTheShownRegionAndItsCountdownOutlastsAPause() {
        // ShopTest starts each test with an empty settings bean, so the calling codes are loaded
        // from the server first. The screen can then show and send a region.
        StaticData.settingsBaseBean = RetrofitClient.serverApi.getSettingsBase().blockingFirst()
        // The activity is built here rather than through launch so the test can drive its
        // lifecycle and destroy it itself at the end.
        val controller = Robolectric.buildActivity(ForgetPasswordActivity::class.java).setup()
        val button = controller.get().findViewById<View>(R.id.forget_password_btn_verify_code)
        controller.get().findViewById<EditText>(R.id.forget_password_et_telephone).type("13800138000")
        click(button)
        waitFor("the countdown") { !button.isClickable }
        // The server's record of the SMS request shows that the region sent is the one shown
        // first.
        assertEquals("86", server.lastForm("account/send_sms")["region_code"])
        // The user looks up the code in another app and comes back after the countdown
        controller.pause().stop()
        // The looper is advanced 62 seconds while the screen is stopped, longer than the countdown
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62))
        controller.start().resume()
        // The button is clickable again after resume, so the countdown's end was not lost while
        // the screen was stopped.
        assertTrue(button.isClickable)
        controller.pause().stop().destroy()
    }
}
