package cn.welrefen.aoyishihe

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import cn.welrefen.aoyishihe.bean.cloud.LoginBean
import cn.welrefen.aoyishihe.bean.cloud.SettingsBaseBean
import cn.welrefen.aoyishihe.database.DBHelper
import cn.welrefen.aoyishihe.ui.account.vm.SignInViewModel
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import shopserver.ShopServer

/**
 * Base of the job tests: each test runs the app against a fresh stand-in shop server, and waits on
 * the main looper for the answers that the app's Rx chains post there.
 */
@RunWith(RobolectricTestRunner::class)
abstract class ShopTest {

    lateinit var server: ShopServer
    /**
     * Every screen opened through launch is kept so it can be torn down after the test.
     */
    private val controllers = mutableListOf<ActivityController<*>>()

    @Before
    fun startServer() {
        server = ShopServer.start()
        // The process-wide state outlives Robolectric's per-test application: start each test clean
        StaticData.settingsBaseBean = SettingsBaseBean()
        // Nulls the private roomInstance field of DBHelper, so a Room instance from an earlier
        // test is not reused.
        DBHelper::class.java.getDeclaredField("roomInstance").apply { isAccessible = true }.set(DBHelper, null)
    }

    @After
    fun stopServer() {
        // Destroyed screens drop their RxBus subscriptions, which would otherwise outlive the test
        controllers.forEach { runCatching { it.pause().stop().destroy() } }
        server.stop()
    }

    /** Runs the main looper until the condition holds, failing after the timeout. */
    fun waitFor(what: String = "the app", timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Posted tasks run only when the paused main looper is idled, so they are drained
            // before each check.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("Timed out waiting for $what")
            // The short sleep gives answers from background threads time to arrive between checks.
            Thread.sleep(10)
        }
    }

    /** Signs the demo customer in through the app's own sign-in ViewModel. */
    fun signIn(account: String = "demo@shop.example", password: String = "demo123"): LoginBean {
        val viewModel = SignInViewModel()
        // An account sign-in leaves the last three arguments null. A phone sign-in passes its
        // calling code in the third place.
        viewModel.login(account, password, null, null, null)
        waitFor("sign-in") { viewModel.loginData.value != null }
        // A refused sign-in still yields a bean, with a non-success errorCode.
        return viewModel.loginData.value!!
    }

    fun <A : Activity> launch(type: Class<A>, intent: Intent? = null): A {
        // setup() takes the screen through create, start, resume and visible.
        val controller: ActivityController<A> = Robolectric.buildActivity(type, intent).setup()
        controllers.add(controller)
        shadowOf(Looper.getMainLooper()).idle()
        return controller.get()
    }

    /** The activity that the given one started last, created and shown. */
    fun <A : Activity> next(from: Activity, type: Class<A>): A {
        // nextStartedActivity removes the intent it returns, so each started screen can be taken
        // only once.
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("No activity started")
        assert(intent.component?.className == type.name) { "Started ${intent.component?.className}, not ${type.name}" }
        return launch(type, intent)
    }

    fun click(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Drags the view's content up past its end, as a finger asks for the next page (or down, to refresh). */
    fun pull(view: View, down: Boolean = false) {
        val t = SystemClock.uptimeMillis()
        // Goes down at y 1500, moves to 1400 to pass the touch slop, then drags to 300 and lets
        // go: 1200 px upward. With down set, each y becomes 1800 - y, so the drag runs from 300 to
        // 1500.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 1500f, MotionEvent.ACTION_MOVE to 1400f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_UP to 300f))
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 500f, if (down) 1800f - y else y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    /**
     * The text is set at once, without key events; text watchers still see the change.
     */
    fun TextView.type(text: String) = setText(text)
}
