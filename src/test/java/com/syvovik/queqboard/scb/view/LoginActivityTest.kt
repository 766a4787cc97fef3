/*
 * Drives LoginActivity under Robolectric and checks what each path leaves behind: the board
 * activity it starts, the alert it shows, and what it writes to Parameter and the auth files. The
 * paths are the form, the responseLogin LiveData of its view model, the server dialog, the
 * language popup, stored logins and the A5X model check. Each test builds a fresh activity with
 * start(), then fills the form or sets a Pair straight into the view model. It then waits with
 * idleFor for a started activity or a new alert. Parameter and the auth files are shared state
 * that the assertions read back after the activity acts.
 */
package com.syvovik.queqboard.scb.view

import android.Manifest
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.syvovik.queqboard.scb.R
import com.syvovik.queqboard.scb.StandIn
import com.syvovik.queqboard.scb.actAsAndroidVm
import com.syvovik.queqboard.scb.endActivities
import com.syvovik.queqboard.scb.idleFor
import com.syvovik.queqboard.scb.model.ResponseLogin
import com.syvovik.queqboard.scb.utility.Authentication
import com.syvovik.queqboard.scb.utility.AutoLogin
import com.syvovik.queqboard.scb.utility.Parameter
import com.syvovik.queqboard.scb.view.dialog.DialogSelectServer
import com.syvovik.queqboard.scb.viewmodel.LoginViewModel
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @Before
    fun standIn() {
        actAsAndroidVm()
        // The bare read of StandIn.server is kept only for its side effect of getting the property
        // before each test; its value is thrown away.
        StandIn.server
    }

    @After
    fun end() = endActivities()

    /**
     * setup() runs create, start, postCreate, resume and visible, so the returned activity is on
     * screen with its listeners bound.
     */
    private fun start() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /**
     * Goes through the form the way a user does: u, p and s go into username, password and
     * stationCode before the click.
     */
    private fun LoginActivity.login(u: String, p: String, s: String) {
        username.setText(u)
        password.setText(p)
        stationCode.setText(s)
        loginButton.performClick()
    }

    /**
     * Gives the class name of the next started activity, or null if none started during the wait;
     * peekNextStartedActivity leaves the intent queued, so a later peek in the same test still
     * sees it.
     */
    private fun LoginActivity.boardStarted(): String? {
        idleFor(12.0) { shadowOf(this).peekNextStartedActivity()?.component != null }
        return shadowOf(this).peekNextStartedActivity()?.component?.className
    }

    /**
     * Returns the message of the alert that action leads to. The identity check against the dialog
     * that was latest before the action lets a new alert count even when its message matches the
     * old one. With an empty action, as in aFailedHostLookupLogsInAgainOnce, it just waits for an
     * alert the activity raises by itself.
     */
    private fun alertAfter(action: () -> Unit): String {
        val before = ShadowAlertDialog.getLatestAlertDialog()
        action()
        idleFor(10.0) { ShadowAlertDialog.getLatestAlertDialog() !== before }
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).message.toString()
    }

    /**
     * ViewModelProviders.of with the activity and its own factory returns the instance already in
     * the activity's ViewModelStore, so values set on it reach the activity's observers.
     */
    private fun LoginActivity.viewModel() = ViewModelProviders.of(this, factory).get(LoginViewModel::class.java)

    /**
     * The !! expects a solid fill colour on the background; defaultColor gives the ARGB int to
     * compare with getColor.
     */
    private fun LoginActivity.dotColor() = (networkStatus.background as GradientDrawable).color!!.defaultColor

    @Test
    fun loginStoresTheStationAndOpensItsBoard() {
        val activity = start()
        activity.login("test_hoz", "1234", "9002")
        // Commits the pending transaction so that findFragmentByTag can see the loading fragment
        // before the board opens.
        activity.supportFragmentManager.executePendingTransactions()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("DialogLoadingFragment"))

        // Station 9002 leads to the horizontal board, and the login activity finishes itself once
        // the board starts.
        assertEquals(BoardHorizontal35Activity::class.java.name, activity.boardStarted())
        assertTrue(activity.isFinishing)
        assertEquals("hoz", Parameter.boardStyle)
        assertEquals("#2E7D32", Parameter.colorCurrentBg)
        assertEquals("ศัลยกรรม Surgery", Parameter.stationName)
        assertTrue(Parameter.zoneLinksSocket.contains("station_code=9002"))
        // Parameter.authentication holds username, password and station joined by commas, while
        // the auth file adds the server as a fourth field, here PRODUCTION.
        assertEquals("test_hoz,1234,9002", Parameter.authentication)
        assertEquals("test_hoz,1234,9002,PRODUCTION", AutoLogin().readAuthFile())
    }

    @Test
    fun failedLoginsShowTheMappedMessage() {
        val activity = start()
        // A wrong password gives the server's English message, while empty fields give the local
        // Thai validation string. The later cases skip the network by setting responseLogin
        // directly.
        assertEquals("Invalid login name, password or station code", alertAfter { activity.login("test_hoz", "x", "9002") })
        assertEquals(activity.getString(R.string.login_error_invalid_input_th), alertAfter { activity.login("", "", "") })
        val answer = activity.viewModel().responseLogin
        // A Pair with a null response and a plain error text such as timeout maps to e0001.
        assertEquals(activity.getString(R.string.text_error_e0001), alertAfter { answer.value = Pair(null, "timeout") })
        // board_style parses, but page_sec:x is not a number, so this parameter string ends in
        // e0004 rather than a board.
        val unreadable = ResponseLogin(parameter = "board_style:hoz,page_sec:x", zone_links = "", zone_links_socket = "")
        assertEquals(activity.getString(R.string.text_error_e0004), alertAfter { answer.value = Pair(unreadable, "u,p,1") })
        // None of the failed logins may start a board.
        assertNull(shadowOf(activity).peekNextStartedActivity()?.component)
    }

    @Test
    fun dotShowsTheNetworkAndAFailedHostLookupLogsInAgainOnceOnline() {
        val activity = start()
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)
        val online = connectivity.activeNetworkInfo
        // With no active network the activity sees itself as offline; the earlier NetworkInfo is
        // kept so it can be restored below.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        activity.username.setText("test_ver")
        activity.password.setText("1234")
        activity.stationCode.setText("9001")
        // An error text starting with Unable to resolve host maps to e0003, unlike the plain
        // timeout that gives e0001.
        val lookupFailed = "Unable to resolve host \"api.service.example\": No address associated with hostname"
        assertEquals(activity.getString(R.string.text_error_e0003),
            alertAfter { activity.viewModel().responseLogin.value = Pair(null, lookupFailed) })

        // After 5.5 s offline the dot is red and no board has started. Once the network is back,
        // the activity logs in again with the typed test_ver credentials, opens the vertical
        // board, and the dot turns green.
        idleFor(5.5)
        assertEquals(activity.getColor(R.color.red_dark), activity.dotColor())
        assertNull(shadowOf(activity).peekNextStartedActivity()?.component)
        shadowOf(connectivity).setActiveNetworkInfo(online)
        assertEquals(BoardVerticalActivity::class.java.name, activity.boardStarted())
        assertEquals(activity.getColor(R.color.green_dark), activity.dotColor())
    }

    @Test
    fun aFailedHostLookupLogsInAgainOnce() {
        val activity = start()
        activity.username.setText("test_ver")
        activity.password.setText("x")
        activity.stationCode.setText("9001")
        val lookupFailed = "Unable to resolve host \"api.service.example\": No address associated with hostname"
        // The password x is wrong, so the one retry after the failed lookup ends in the server's
        // invalid-login alert, which alertAfter {} waits for.
        alertAfter { activity.viewModel().responseLogin.value = Pair(null, lookupFailed) }
        assertEquals("Invalid login name, password or station code", alertAfter {})
        val last = ShadowAlertDialog.getLatestAlertDialog()
        // Six more seconds with the same latest dialog show that a failed retry does not start
        // another one.
        idleFor(6.0)
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun serverChoiceStoresServerAndTypeAndLabelsTheVersion() {
        val activity = start()
        val label = activity.findViewById<TextView>(R.id.appVersion)
        // A long press on the logo opens DialogSelectServer; the typed name is sent with btSelect
        // and the dialog is returned so its state can be checked.
        fun choose(typed: String): DialogSelectServer {
            activity.queqLogo.performLongClick()
            val dialog = ShadowDialog.getLatestDialog() as DialogSelectServer
            dialog.findViewById<EditText>(R.id.et_server).setText(typed)
            dialog.findViewById<Button>(R.id.btSelect).performClick()
            return dialog
        }
        // Lower-case uat is accepted and stored as UAT, which has type 1 and gives the version
        // label the U prefix; SIT has type 0 and the S prefix.
        assertFalse(choose("uat").isShowing)
        assertEquals(listOf("UAT", 1, "U 1.0"), listOf(Parameter.server, Parameter.serverType, label.text))
        assertFalse(choose("SIT").isShowing)
        assertEquals(listOf("SIT", 0, "S 1.0"), listOf(Parameter.server, Parameter.serverType, label.text))
        activity.initCrashlytics()
        // initCrashlytics logs the chosen server in title case under the Crashlytics tag.
        assertEquals("Server = Sit", ShadowLog.getLogsForTag("Crashlytics").last().msg)

        val dialog = choose("Uat")
        // Mixed-case Uat keeps the dialog open with tv_error visible; ib_cancel closes it.
        assertTrue(dialog.isShowing)
        assertEquals(View.VISIBLE, dialog.findViewById<TextView>(R.id.tv_error).visibility)
        dialog.findViewById<View>(R.id.ib_cancel).performClick()

        Parameter.serverType = 0
        // A long press on networkStatus logs in with fixed values. It sets PRODUCTION, type 2 and
        // username test_ver, and opens the vertical board, even though serverType was 0 just
        // before.
        activity.networkStatus.performLongClick()
        assertEquals(BoardVerticalActivity::class.java.name, activity.boardStarted())
        assertEquals(listOf("PRODUCTION", 2, "test_ver"), listOf(Parameter.server, Parameter.serverType, Parameter.username))
    }

    @Test
    fun languageChoiceChangesTheForm() {
        val activity = start()
        // The spinner opens popupLanguage and a choice closes it. The choice swaps hints and
        // button texts to that language's strings and colours the chosen entry green_dark and the
        // other black.
        activity.languageSpinner.performClick()
        assertEquals(View.VISIBLE, activity.popupLanguage.visibility)
        activity.languageEN.performClick()
        assertEquals(View.GONE, activity.popupLanguage.visibility)
        assertEquals(activity.getString(R.string.login_username_hint_en), activity.username.hint)
        assertEquals(activity.getString(R.string.login_station_code_hint_en), activity.stationCode.hint)
        assertEquals(activity.getString(R.string.login_login_button_en), activity.loginButton.text)
        assertEquals(activity.getString(R.string.login_spinner_language_en), activity.languageSpinner.text)
        assertEquals(activity.getColor(R.color.green_dark), activity.languageEN.currentTextColor)
        assertEquals(Color.BLACK, activity.languageTH.currentTextColor)

        activity.languageSpinner.performClick()
        activity.languageTH.performClick()
        assertEquals(activity.getString(R.string.login_password_hint_th), activity.password.hint)
        assertEquals(activity.getColor(R.color.green_dark), activity.languageTH.currentTextColor)
        // Parameter.currentLanguage is checked only after the switch back to TH.
        assertEquals("TH", Parameter.currentLanguage)
    }

    @Test
    fun multiLanguageCyclesTheConfiguredLanguages() {
        val activity = start()
        // With the list EN, TH, the first language initMultiLanguage reports is TH, the second
        // entry, and the next wraps back to EN.
        Parameter.languageList = arrayListOf("EN", "TH")
        Parameter.multiLanguageInterval = 1L
        val shown = mutableListOf<String>()
        activity.initMultiLanguage { shown += it }
        idleFor(3.5) { shown.size >= 2 }
        assertEquals(listOf("TH", "EN"), shown.take(2))
    }

    @Test
    fun storedLoginsLogInByThemselves() {
        // Saved Authentication data makes a new LoginActivity fill in the station and log in
        // without a click.
        Authentication().saveLoginData("test_ver,1234,9001")
        val first = start()
        assertEquals("9001", first.stationCode.text.toString())
        assertEquals(BoardVerticalActivity::class.java.name, first.boardStarted())

        // With Authentication removed, the auth files alone drive the login once the storage
        // permission result for request code 100 arrives. The server and language come from the
        // files.
        AutoLogin().writeAuthFile("test_hoz,1234,9002,UAT")
        AutoLogin().writeAuthFileLang("EN")
        Authentication().removeLoginData()
        val second = start()
        val storage = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(second.application).grantPermissions(*storage)
        second.onRequestPermissionsResult(100, storage, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(BoardHorizontal35Activity::class.java.name, second.boardStarted())
        assertEquals(listOf("UAT", 1, "EN"), listOf(Parameter.server, Parameter.serverType, Parameter.currentLanguage))
        assertEquals("test_hoz,1234,9002,UAT", AutoLogin().readAuthFile())
    }

    @Test
    fun a5xBoxAsksForTheAccessibilityServiceAndStorageIsRequested() {
        // On the A5X model the activity opens accessibility settings and requests storage with
        // request code 100.
        ShadowBuild.setModel("A5X")
        val activity = start()
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        assertEquals(100, shadowOf(activity).lastRequestedPermission.requestCode)

        val resolver = activity.contentResolver
        Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1)
        // Once AutoRunService is listed as an enabled accessibility service, a new activity no
        // longer opens that settings screen; the safe call covers the case where nothing was
        // started at all.
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            "${activity.packageName}/com.syvovik.queqboard.scb.utility.AutoRunService")
        assertNotEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(start()).nextStartedActivity?.action)
    }
}
