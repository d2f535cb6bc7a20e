/*
 * Exercises three settings actions: picking English on the language screen, clearing the image
 * cache, and logging out. The language test checks the saved preferences and the locale. It then
 * launches the MainActivity intent the language screen started and inspects the URL its web view
 * loaded. The cache test plants a file in Glide's disk-cache folder and waits for row 4's value to
 * change. The logout test opens the Me tab first, so the main screen that stays open can be
 * checked after sign-out.
 */
package cn.welrefen.aoyishihe.ui.personal

import android.support.v7.widget.RecyclerView
import android.view.View
import cn.welrefen.aoyishihe.R
import cn.welrefen.aoyishihe.ShopTest
import cn.welrefen.aoyishihe.bean.local.OptionsItemBean
import cn.welrefen.aoyishihe.database.DBHelper
import cn.welrefen.aoyishihe.ui.main.MainActivity
import cn.welrefen.aoyishihe.ui.main.itemAt
import cn.welrefen.aoyishihe.ui.main.mainTab
import cn.welrefen.aoyishihe.ui.main.webIn
import cn.welrefen.aoyishihe.ui.personal.adapter.SettingsAdapter
import cn.welrefen.aoyishihe.utils.preferences.AppPreferences
import com.bumptech.glide.Glide
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Locale

class SettingsTest : ShopTest() {

    private fun rv(settings: SettingsActivity) = settings.findViewById<RecyclerView>(R.id.settings_rv)

    @Test
    fun languageSwitchRestartsTheMainScreenInThatLanguage() {
        val settings = launch(SettingsActivity::class.java)
        // Row 3 of the settings list is the one that must open LanguageActivity.
        click(rv(settings).itemAt(3))
        val screen = next(settings, LanguageActivity::class.java)
        click(screen.findViewById<RecyclerView>(R.id.language_rv).itemAt(1)) // English
        // Choosing English must save three preferences together: the language code, the language
        // tag sent to the web pages, and the currency.
        assertEquals(listOf("en", "en-gb", "USD"),
            AppPreferences.instance.run { listOf(languageCode, language, currency) })
        assertEquals(Locale.ENGLISH.language, screen.resources.configuration.locale.language)
        // The started intent is launched unchanged, so the new main screen reads the preferences
        // saved above.
        val intent = shadowOf(screen).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        // The new main screen asks for its pages in that language and currency
        val main = launch(MainActivity::class.java, intent)
        assertTrue(shadowOf(main.webIn(R.id.f_main_fl_web)).lastLoadedUrl.contains("language=en-gb&currency=USD"))
    }

    @Test
    fun clearCacheEmptiesTheImageCache() {
        Glide.tearDown() // a Glide left by an earlier test would clear that test's cache folder
        // The folder is Glide's default disk-cache directory under the app cache dir; a 64 KB file
        // makes the cache non-empty before the screen reads it.
        val cache = File(RuntimeEnvironment.getApplication().cacheDir, "image_manager_disk_cache").apply { mkdirs() }
        File(cache, "picture.0").writeBytes(ByteArray(64 * 1024))
        val settings = launch(SettingsActivity::class.java)
        // Row 4 is the clear-cache option; its value is captured before the tap so that its change
        // can be waited for.
        val item = (rv(settings).adapter as SettingsAdapter).data[4] as OptionsItemBean
        val before = item.value
        click(rv(settings).itemAt(4))
        waitFor("the cache") { item.value != before }
        assertFalse(File(cache, "picture.0").exists())
        assertEquals(View.GONE, settings.findViewById<View>(R.id.settings_tv_logout).visibility) // signed out
    }

    @Test
    fun logoutSignsOutAndTheMeTabOffersSignIn() {
        signIn()
        val main = launch(MainActivity::class.java)
        // Waiting for the name view shows the account was loaded on the Me tab before logout.
        click(mainTab(main, 4))
        waitFor("the account") { main.findViewById<View>(R.id.personal_tv_name).visibility == View.VISIBLE }
        // The old token is kept to prove that logout replaces it.
        val token = AppPreferences.instance.token

        val settings = launch(SettingsActivity::class.java)
        click(settings.findViewById(R.id.settings_tv_logout))
        assertTrue(settings.isFinishing)
        assertFalse(AppPreferences.instance.isLogin)
        assertNotEquals(token, AppPreferences.instance.token)
        // Logout must also remove the signed-in account from the local Room database.
        assertNull(DBHelper.room.accountDao().loginUser)
        // The main screen launched earlier must show its sign-in entry without being reopened.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.personal_tv_sign_in).visibility)
    }
}
