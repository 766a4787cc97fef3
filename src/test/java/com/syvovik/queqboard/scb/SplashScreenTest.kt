/*
 * Robolectric tests of the splash login against StandIn.server. A wrong password shows the loading
 * dialog and then an error and stores nothing. With no network an alert comes before any request.
 * A good login stores the token, board token, location and screen choice and opens
 * ActivityShowQueue, and every later splash forwards there at once. Further tests cover the
 * language sheet, the server dialog opened by a long press on the logo, Back, and the boot
 * broadcast.
 */
package com.syvovik.queqboard.scb

import android.app.ProgressDialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.view.View
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.syvovik.queqboard.dialog.DialogSetServer
import com.syvovik.queqboard.services.GlobalVar
import kotlinx.android.synthetic.main.activity_splashscreen.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SplashScreenTest {
    private val server = StandIn.server
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun end() = endActivities()

    private fun start() = Robolectric.buildActivity(SplashScreen::class.java).setup().get()

    /**
     * Fills the three fields and clicks the given button; the defaults staff_a and A001 with
     * password 1234 form the login the server accepts in these tests.
     */
    private fun SplashScreen.login(password: String, button: Button, user: String = "staff_a", board: String = "A001") {
        etUsername.setText(user)
        etPassword.setText(password)
        etBoardToken.setText(board)
        button.performClick()
    }

    /**
     * Message of the latest AlertDialog, or null when no dialog was shown or it has no message.
     */
    private fun alertMessage() = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }

    @Test
    fun loginStoresTheStationAndOpensTheBoardThenStartsThereDirectly() {
        val splash = start()
        splash.login("wrong", splash.btHorizontal)
        // The progress dialog is up right after the click, before any reply.
        assertEquals("Loading...", shadowOf(ShadowDialog.getLatestDialog() as ProgressDialog).message)
        idleFor(10.0) { alertMessage() == "Invalid login name, password or board token" }
        assertEquals("Invalid login name, password or board token", alertMessage())
        assertEquals("", GlobalVar.getConfigScreen())
        // With no screen choice stored after the failed login, a fresh splash stays open instead
        // of forwarding.
        assertFalse(start().isFinishing)

        val network = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val online = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        network.setActiveNetworkInfo(null)
        splash.login("1234", splash.btVertical)
        // The alert is checked without idling, so the network check runs on the click itself,
        // before any request.
        assertEquals("No Internet", alertMessage())

        network.setActiveNetworkInfo(online)
        splash.login("1234", splash.btVertical)
        idleFor(10.0) { splash.isFinishing }
        assertEquals(ActivityShowQueue::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        assertEquals("A001", GlobalVar.getBoardToken())
        assertEquals("สีลม", GlobalVar.getLocationName())
        // btVertical stored "1" as the screen choice.
        assertEquals("1", GlobalVar.getConfigScreen())
        // Only checks that a non-trivial token was stored, not its value.
        assertTrue(GlobalVar.getToken().length > 10)

        val next = start()
        // With a stored login, the next splash finishes itself as it starts and launches the
        // board.
        assertTrue(next.isFinishing)
        assertEquals(ActivityShowQueue::class.java.name, shadowOf(next).nextStartedActivity.component?.className)
    }

    @Test
    fun aLoginWithoutLocationNameOpensTheBoard() {
        val splash = start()
        // For staff_b at A002 the reply has no location name; the board still opens and the stored
        // name stays empty.
        splash.login("1234", splash.btVertical, "staff_b", "A002")
        idleFor(10.0) { splash.isFinishing }
        assertTrue(splash.isFinishing)
        assertEquals("", GlobalVar.getLocationName())
    }

    @Test
    fun languageSheetListsTheServersLanguagesAndAPickRelabelsTheForm() {
        val splash = start()
        // The form starts in the default language, th.
        assertEquals("ชื่อผู้ใช้", splash.etUsername.hint)
        splash.lineSelectLanguage.performClick()
        idleFor(10.0) { ShadowDialog.getLatestDialog() is BottomSheetDialog }
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        val list = sheet.findViewById<RecyclerView>(R.id.recyclerLanguage)!!
        // Measuring and laying the list out by hand makes the RecyclerView create its rows so
        // their labels can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 800, 800)
        // The rows follow the server's language list, three entries here.
        assertEquals(listOf("ไทย", "English", "繁體中文"), (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.textLangName).text.toString() })

        // Picking the second row must close the sheet, store code and name together, relabel the
        // form and switch the resources' locale to en.
        list.getChildAt(1).performClick()
        assertFalse(sheet.isShowing)
        assertEquals("en" to "English", GlobalVar.getLanguageCode() to GlobalVar.getLanguageName())
        assertEquals("English", splash.textLang.text)
        assertEquals("Username", splash.etUsername.hint)
        assertEquals("en", splash.resources.configuration.locales[0].language)
    }

    @Test
    fun longPressOnTheLogoChoosesTheServer() {
        val splash = start()
        // With no server chosen the label starts with "Version".
        assertEquals("Version 1.0", splash.findViewById<TextView>(R.id.tvVersion).text)
        splash.ivLogo.performLongClick()
        val dialog = ShadowDialog.getLatestDialog() as DialogSetServer
        // The first radio stores server 0, after which the label reads "Demo 1.0".
        dialog.findViewById<RadioGroup>(R.id.rgServer).getChildAt(0).performClick()
        dialog.findViewById<Button>(R.id.btOK).performClick()
        assertEquals(0, GlobalVar.getServer())
        assertEquals("Demo 1.0", splash.findViewById<TextView>(R.id.tvVersion).text)
    }

    @Test
    fun backIsSwallowedAsHomeScreenAndBootStartsTheSplash() {
        val splash = start()
        val home = IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_HOME) }
        val splashScreen = ComponentName(app, SplashScreen::class.java)
        // With the splash registered as the preferred home activity, Back must not finish it.
        app.packageManager.addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY, arrayOf(splashScreen), splashScreen)
        splash.onBackPressed()
        assertFalse(splash.isFinishing)

        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // A short idle lets the boot receivers run.
        idleFor(0.1)
        // version B's receiver answers the same broadcast with its own screen
        val started = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component?.className }.toList()
        assertTrue(SplashScreen::class.java.name in started)
    }
}
