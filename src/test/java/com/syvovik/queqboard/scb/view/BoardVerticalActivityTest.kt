/*
 * Drives the vertical board end to end: logIn fills the login screen and waits for it to finish,
 * the board is taken from the activity the login started, and StandIn.server then sends calls,
 * finishes and clears. Results are read from the three rows, the status view's colour, the player
 * and the dialogs. logIn and sent are shared with BoardsTest in the same package. Private fields
 * player and sound are read by reflection, which ties the tests to those names.
 */
package com.syvovik.queqboard.scb.view

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.test.platform.app.InstrumentationRegistry
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.gson.Gson
import com.syvovik.queqboard.scb.R
import com.syvovik.queqboard.scb.StandIn
import com.syvovik.queqboard.scb.actAsAndroidVm
import com.syvovik.queqboard.scb.endActivities
import com.syvovik.queqboard.scb.idleFor
import com.syvovik.queqboard.scb.model.Queue
import com.syvovik.queqboard.scb.startedBy
import com.syvovik.queqboard.scb.utility.Parameter
import com.syvovik.queqboard.scb.view.dialog.DialogLanguageFragment
import com.syvovik.queqboard.scb.view.dialog.DialogLogoutFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Logs in through the login screen, by default as the vertical board's station (test_ver, 9001). */
internal fun logIn(user: String = "test_ver", code: String = "9001"): LoginActivity {
    actAsAndroidVm()
    // The property is read only for its effect, so the server is in place before the login screen
    // sends its request.
    StandIn.server
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    login.findViewById<EditText>(R.id.username).setText(user)
    login.findViewById<EditText>(R.id.password).setText("1234")
    login.findViewById<EditText>(R.id.stationCode).setText(code)
    login.findViewById<View>(R.id.loginButton).performClick()
    // A finishing login screen marks the end of the login; the caller then looks up what it
    // started.
    idleFor(15.0) { login.isFinishing }
    return login
}

/** The event the stand-in sent, as the app reads it. */
internal fun sent(message: String): Queue = Gson().fromJson(message.substringAfter(' '), Queue::class.java)

@RunWith(RobolectricTestRunner::class)
class BoardVerticalActivityTest {
    // Set by openBoard and read by every helper below.
    private lateinit var board: BoardVerticalActivity
    private val server get() = StandIn.server

    private fun openBoard(): BoardVerticalActivity {
        board = startedBy(logIn(), BoardVerticalActivity::class.java)
        // A green status view is taken as a connected socket before any further call is sent.
        idleFor(10.0) { status() == Color.GREEN }
        return board
    }

    // The status view has a plain colour background, so its ColorDrawable colour is read directly.
    private fun status() = (board.findViewById<View>(R.id.vStatus).background as ColorDrawable).color
    // The three rows, newest first.
    private fun row(i: Int): View = board.findViewById(listOf(R.id.itemLast1, R.id.itemLast2, R.id.itemLast3)[i])
    private fun rows() = (0..2).map {
        // Each row reads as "number/room", so an empty row reads "/".
        row(it).findViewById<TextView>(R.id.tvQueueNumber).text.toString() + "/" + row(it).findViewById<TextView>(R.id.tvRoomNumber).text
    }
    // Dialogs are found by the simple name of their class as tag; null means the dialog is not
    // showing.
    private fun dialog(type: Class<*>) = board.supportFragmentManager.findFragmentByTag(type.simpleName) as DialogFragment?

    @After
    fun end() = endActivities()

    @Test
    fun operatorCallsFillTheRowsAndTheDotFollowsTheSocket() {
        // Clears calls left for 9001 so the board starts with exactly the one made next.
        server.clear("9001")
        server.call("9001", "A001", 11)
        openBoard()
        idleFor(5.0) { rows()[0] == "A001/1" }
        assertEquals(listOf("A001/1", "/", "/"), rows())

        // The returned event is parsed so its q_id can be finished later.
        val a2 = sent(server.call("9001", "A002", 12))
        idleFor(5.0) { rows()[0] == "A002/2" }
        assertEquals(listOf("A002/2", "A001/1", "/"), rows())
        // The newest row uses the current-item background; drawables from the same resource share
        // a constant state.
        assertEquals(board.getDrawable(R.drawable.bg_current_queue_item)!!.constantState, row(0).findViewById<View>(R.id.rootViewItemQueue).background.constantState)
        // The current number blinks, so it is invisible at some point within three seconds.
        idleFor(3.0) { row(0).findViewById<View>(R.id.tvQueueNumber).visibility == View.INVISIBLE }
        assertEquals(View.INVISIBLE, row(0).findViewById<View>(R.id.tvQueueNumber).visibility)

        // Calling A001 again moves it to the top with its new room instead of adding another row.
        server.call("9001", "A001", 13)
        idleFor(5.0) { rows()[0] == "A001/3" }
        assertEquals(listOf("A001/3", "A002/2", "/"), rows())
        // Finishing A002 removes its row, and the row below stays empty.
        server.finish("9001", a2.q_id)
        idleFor(5.0) { rows()[1] == "/" }
        assertEquals(listOf("A001/3", "/", "/"), rows())

        // Pausing turns the status red and resuming turns it green again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(board)
        idleFor(10.0) { status() == Color.RED }
        assertEquals(Color.RED, status())
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(board)
        idleFor(10.0) { status() == Color.GREEN }
        assertEquals(Color.GREEN, status())
    }

    @Test
    fun callsAreAnnouncedInOrderOnOnePlayer() {
        server.clear("9001")
        openBoard()
        // Reads a private field of the board by reflection.
        fun field(name: String) = BoardVerticalActivity::class.java.getDeclaredField(name).apply { isAccessible = true }.get(board)
        val clips = mutableListOf<String>()
        (field("player") as SimpleExoPlayer).addListener(object : Player.EventListener {
            override fun onMediaItemTransition(item: MediaItem?, reason: Int) {
                clips += board.resources.getResourceEntryName(item!!.playbackProperties!!.uri.lastPathSegment!!.toInt())
            }
        })
        server.call("9001", "A1", 11)
        idleFor(5.0) { rows()[0] == "A1/1" }
        // The second call comes while the first may still be announced; both must play in order on
        // the same player.
        server.call("9001", "B2", 12)
        idleFor(5.0) { rows()[0] == "B2/2" }

        // The host's player plays each clip to its end as the looper's clock advances.
        idleFor(20.0, clock = true) { field("sound") == null }
        // The room word is spoken twice, before and after zz_at_examination_room.
        val words = { q: String, r: String -> listOf("none", "zz_invite_number", q, r, "zz_at_examination_room", r, "zz_ka") }
        // Only "none" lacks the women2018_ prefix.
        assertEquals((words("a", "1") + words("b", "2")).map { if (it == "none") it else "women2018_$it" }, clips)
    }

    @Test
    fun clearBlanksTheBoardAndReportsItsId() {
        server.clear("9001")
        server.call("9001", "C3", 11)
        openBoard()
        idleFor(5.0) { rows()[0] == "C3/1" }
        // The clear event carries an id; the board reports that id back, which shows the clear was
        // handled.
        val clear = sent(server.clear("9001"))
        idleFor(5.0) { clear.id in server.receivedUpdateIds() }
        assertEquals(listOf("/", "/", "/"), rows())
        assertTrue(clear.id in server.receivedUpdateIds())
    }

    @Test
    fun logoMenuSwitchesLanguageAndLogsOut() {
        openBoard()
        // Long-pressing the logo opens DialogLanguageFragment, which holds both the language
        // choices and the logout row.
        val logo = board.findViewById<View>(R.id.ivLogoQueq)
        logo.performLongClick()
        idleFor(0.5)
        dialog(DialogLanguageFragment::class.java)!!.requireView().findViewById<View>(R.id.languageEn).performClick()
        idleFor(0.5)
        // Choosing English changes both column titles.
        assertEquals(board.getString(R.string.queue_number_en), board.findViewById<TextView>(R.id.tvQueueNumberTitle).text)
        assertEquals(board.getString(R.string.room_type_room_en), board.findViewById<TextView>(R.id.tvQueueRoomTitle).text)

        logo.performLongClick()
        idleFor(0.5)
        val logoutRow = dialog(DialogLanguageFragment::class.java)!!.requireView().findViewById<View>(R.id.logout)
        logoutRow.performClick()
        idleFor(0.5)
        logoutRow.performClick()
        idleFor(0.5)
        val logout = dialog(DialogLogoutFragment::class.java)!!.requireView()
        // The logout dialog names the user who logged in.
        assertEquals("test_ver", logout.findViewById<TextView>(R.id.currentUser).text)
        logout.findViewById<View>(R.id.cancelLogout).performClick()
        idleFor(0.5)
        // Cancel dismisses the dialog, so no fragment is left under its tag.
        assertNull(dialog(DialogLogoutFragment::class.java))

        logoutRow.performClick()
        idleFor(0.5)
        dialog(DialogLogoutFragment::class.java)!!.requireView().findViewById<View>(R.id.submitLogout).performClick()
        // Submitting clears the saved authentication, resets the server to PRODUCTION, finishes
        // the board and starts a login screen with an empty username.
        assertEquals("", Parameter.authentication)
        assertEquals("PRODUCTION", Parameter.server)
        assertTrue(board.isFinishing)
        val login = startedBy(board, LoginActivity::class.java)
        assertEquals("", login.findViewById<EditText>(R.id.username).text.toString())
    }

    @Test
    fun boardShowsTitleLogoVersionAndSizesFullScreen() {
        openBoard()
        assertEquals("OPD Medicine", board.findViewById<TextView>(R.id.tvStationName).text)
        assertEquals("V 1.0", board.findViewById<TextView>(R.id.appVersion).text)
        val number = row(0).findViewById<TextView>(R.id.tvQueueNumber)
        // The queue number size is 80dp converted with the board's display metrics.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80f, board.resources.displayMetrics), number.textSize)
        assertEquals(View.VISIBLE, row(0).findViewById<View>(R.id.tvRoomNumber).visibility)
        // The place logo arrives after the screen starts, so the test waits for a bitmap.
        idleFor(10.0) { board.findViewById<ImageView>(R.id.ivLogoPlace).drawable is BitmapDrawable }
        assertTrue(board.findViewById<ImageView>(R.id.ivLogoPlace).drawable is BitmapDrawable)
        // The full-screen flags are checked after the board gains window focus.
        board.onWindowFocusChanged(true)
        assertTrue(board.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        assertTrue(board.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN != 0)
    }
}
