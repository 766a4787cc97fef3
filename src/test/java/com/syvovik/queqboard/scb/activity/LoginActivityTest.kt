/*
 * Drives the login screen under Robolectric against StandIn.server and checks what a successful
 * login stores, which board it opens, how failures are shown and retried, automatic login on the
 * next start, server and language choice, and start on boot. Each test begins from the @Before
 * state: storage permissions granted and version B of the server reachable. A lost network is
 * simulated by clearing the active NetworkInfo on the ConnectivityManager shadow and restoring the
 * saved one. Waits go through idleFor with a condition, and opened reports which activity a screen
 * started.
 */
package com.syvovik.queqboard.scb.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.syvovik.queqboard.scb.AES256.AESCrypt
import com.syvovik.queqboard.scb.AES256.deleteFileAuth
import com.syvovik.queqboard.scb.AES256.readFileAuth
import com.syvovik.queqboard.scb.AES256.writeFileAuth
import com.syvovik.queqboard.scb.R
import com.syvovik.queqboard.scb.StandIn
import com.syvovik.queqboard.scb.application.SECRET_KEY
import com.syvovik.queqboard.scb.application.TIME_AUTO_LOGIN
import com.syvovik.queqboard.scb.dialog.DialogSelectServer
import com.syvovik.queqboard.scb.endActivities
import com.syvovik.queqboard.scb.idleFor
import com.syvovik.queqboard.scb.language.Language
import com.syvovik.queqboard.scb.language.readFileLang
import com.syvovik.queqboard.scb.service.GlobalVar
import com.syvovik.queqboard.scb.service.getEndPoint
import kotlinx.android.synthetic.main.activity_login.*
import okhttp3.HttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    /**
     * A getter, so the application is looked up on every use instead of being stored with the
     * instance.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun permittedAndReachable() {
        // Granted before any screen starts, so each test begins with both storage permissions in
        // place.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Tests set this to true to make the server unreachable, so it is put back here before
        // each test.
        StandIn.server.versionB.unreachable = false
    }

    @After
    fun end() = endActivities()

    /**
     * setup() creates, starts and resumes the activity, and get() returns the instance.
     */
    private fun start() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /**
     * Fills the three fields of the form and clicks login; the station code goes into
     * etBoardToken.
     */
    private fun LoginActivity.login(user: String, password: String, station: String) {
        etUsername.setText(user)
        etPassword.setText(password)
        etBoardToken.setText(station)
        btLogin.performClick()
    }

    /** The class of the activity [a] opens within [seconds], or null. */
    private fun opened(a: Activity, seconds: Double = 30.0): String? {
        // Polls up to the given seconds; peeking leaves the intent queued so the next line can
        // take it.
        idleFor(seconds) { shadowOf(a).peekNextStartedActivity() != null }
        // nextStartedActivity removes the intent it returns, so a later call sees the following
        // one or null.
        return shadowOf(a).nextStartedActivity?.component?.className
    }

    /**
     * Advances the main looper's clock by TIME_AUTO_LOGIN milliseconds and runs every task due by
     * then, which lets a scheduled login retry come due.
     */
    private fun afterAutoLoginTime() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TIME_AUTO_LOGIN))

    @Test
    fun loginStoresTheStationAndOpensTheBoardOfItsStyle() {
        val a = start()
        // User test_hoz at station 9002 is expected to be a "hoz" station, which opens the
        // landscape board.
        a.login("test_hoz", "1234", "9002")

        assertEquals(ShowQueueLandscapeActivity::class.java.name, opened(a))
        assertEquals("hoz", GlobalVar.board_style)
        assertEquals("man2020", GlobalVar.sound)
        assertEquals("ศัลยกรรม Surgery", GlobalVar.stationName)
        assertTrue(GlobalVar.placeUrl.endsWith("/logo.png"))
        // The auth file holds user, password, token and station joined by commas and encrypted
        // with SECRET_KEY; the token comes from the server, so it is read back from GlobalVar.
        assertEquals("test_hoz,1234,${GlobalVar.token},9002", AESCrypt().decrypt(SECRET_KEY, readFileAuth()))
    }

    @Test
    fun failedLoginsShowWhyAndTheLastIsRetried() {
        val a = start()
        a.login("test_hoz", "wrong", "9002")
        // The server answers asynchronously, so the test polls until an alert dialog with a
        // message exists.
        idleFor(30.0) { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message } != null }
        assertEquals("Invalid login name, password or station code", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        // A refused login leaves the form on screen for another try.
        assertTrue(a.btLogin.isShown)

        // The shadow changes what the manager reports; the current NetworkInfo is kept so it can
        // be restored.
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        val network = (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        a.login("test_hoz", "1234", "9002")
        // Checked without idling, so the no-network message must be set during the click itself.
        assertEquals(a.getString(R.string.text_error_e0001), a.tvWaining.text)

        connectivity.setActiveNetworkInfo(network)
        // The network is back but version B cannot be reached, which gives e0003 and shows a
        // logout button.
        StandIn.server.versionB.unreachable = true
        a.login("test_hoz", "1234", "9002")
        idleFor(30.0) { a.tvWaining.text == a.getString(R.string.text_error_e0003) }
        assertEquals(a.getString(R.string.text_error_e0003), a.tvWaining.text)
        assertEquals(View.VISIBLE, a.btLogout.visibility)

        // Once the server is reachable and TIME_AUTO_LOGIN has passed, the last login is retried
        // without another click.
        StandIn.server.versionB.unreachable = false
        afterAutoLoginTime()
        assertEquals(ShowQueueLandscapeActivity::class.java.name, opened(a))
    }

    @Test
    fun aStationWithBrokenSettingsIsRefusedOnceAndAClosedScreenTriesNoMore() {
        val a = start()
        // Station 9009 for test_bad_parameter is expected to be refused with error e0004.
        a.login("test_bad_parameter", "1234", "9009")
        val refused = { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message } == a.getString(R.string.text_error_e0004) }
        idleFor(30.0) { refused() }
        // Two more seconds with e0004 still the latest dialog show that no retry followed and
        // replaced it.
        idleFor(2.0)
        assertTrue(refused())
        assertTrue(a.btLogin.isShown)

        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        val network = (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        // Kept as a controller so the screen's lifecycle can be driven by hand.
        val closed = Robolectric.buildActivity(LoginActivity::class.java).setup()
        // The offline login fails; the network then returns and the screen is destroyed before
        // TIME_AUTO_LOGIN passes, so nothing may start from it.
        closed.get().login("test_hoz", "1234", "9002")
        connectivity.setActiveNetworkInfo(network)
        closed.pause().stop().destroy()
        afterAutoLoginTime()
        assertNull(opened(closed.get(), 3.0))
    }

    @Test
    fun nextStartLogsInFromTheAuthFileOrMemoryUntilLogout() {
        // An auth file for test_ver at station 9001 makes a fresh login screen log in on its own
        // and open ShowQueueActivity.
        writeFileAuth("test_ver", "1234", "token", "9001", app)
        assertEquals(ShowQueueActivity::class.java.name, opened(start()))
        // With the file gone, the second start still logs in, from the credentials kept by the
        // first.
        deleteFileAuth()
        assertEquals(ShowQueueActivity::class.java.name, opened(start()))

        deleteFileAuth()
        // With no file and the server unreachable, the screen waits with a logout button; logging
        // out must drop the kept credentials so no automatic login follows.
        StandIn.server.versionB.unreachable = true
        val a = start()
        idleFor(30.0) { a.btLogout.isShown }
        StandIn.server.versionB.unreachable = false
        a.btLogout.performClick()
        afterAutoLoginTime()

        assertNull(opened(a, 3.0))
        assertTrue(a.btLogin.isShown)
        // Logout also empties the username field.
        assertEquals("", a.etUsername.text.toString())
    }

    @Test
    fun longPressOnTheLogoChoosesTheServer() {
        val a = start()
        // Long-pressing the logo opens DialogSelectServer; the name is typed and select is
        // pressed, and the dialog is returned so a caller can check whether it stayed open.
        val choose = { name: String ->
            a.ivLogo.performLongClick()
            (ShadowDialog.getLatestDialog() as DialogSelectServer).apply {
                findViewById<EditText>(R.id.et_server).setText(name)
                findViewById<Button>(R.id.btSelect).performClick()
            }
        }
        // Each row holds the typed name, the expected GlobalVar.serverType, the version label and
        // the endpoint host.
        for ((name, type, label, host) in listOf(
            listOf("uat", 0, "UAT 1.4.68", "api-uat.service.example"),
            listOf("production", 1, "Version 1.4.68", "api.service.example"),
            listOf("sit", 2, "SIT 1.4.68", "api-sit.service.example"))) {
            // Destructuring a List<Any> gives Any, so the name is cast back to String.
            choose(name as String)
            assertEquals(type, GlobalVar.serverType)
            assertEquals(label, a.tvVersion.text)
            assertEquals(host, HttpUrl.get(getEndPoint()).host())
        }
        // An unknown name keeps the dialog open and leaves the last choice, sit with type 2, in
        // force.
        assertTrue(choose("sitt").isShowing)
        assertEquals(2 to "SIT 1.4.68", GlobalVar.serverType to a.tvVersion.text)
    }

    @Test
    fun languageButtonsWriteTheLanguageFileAndHeaderWords() {
        val a = start()
        // Each button writes its language code to the language file and reloads the header words
        // in Language.
        a.btEng.performClick()
        assertEquals("en" to "Number", readFileLang() to Language.queueCalled)
        a.btThai.performClick()
        assertEquals("th" to "หมายเลข", readFileLang() to Language.queueCalled)
    }

    @Test
    fun bootStartsThisLoginScreen() {
        // Idling the main looper lets every receiver of the broadcast run and start its activity.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        // version A's receiver answers the same broadcast with its own screen
        val started = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component?.className }.toList()
        assertTrue(LoginActivity::class.java.name in started)
    }
}
