/*
 * Drives each kind of board end to end in Robolectric: log in through LoginActivity against the
 * shared QueueServer, start the board the login opens, then send calls, finishes, moves and clears
 * from the server. It then checks rows, status colour, announcement clips, reports back to the
 * server, and logout. board is the entry for every board test; the helpers find rows by
 * resource-name patterns such as itemLast%d and read the playing Sound's clips by reflection.
 * disconnect runs after each test, restarting frames, making the server reachable again, ending
 * every activity and dropping the shared socket service, so no timer or socket carries into the
 * next test.
 */
package com.syvovik.queqboard.scb.activity

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.syvovik.queqboard.scb.AES256.readFileAuth
import com.syvovik.queqboard.scb.R
import com.syvovik.queqboard.scb.StandIn
import com.syvovik.queqboard.scb.adapter.FinanceAdapter
import com.syvovik.queqboard.scb.adapter.PassedFinanceAdapter
import com.syvovik.queqboard.scb.adapter.PassedPharmacyAdapter
import com.syvovik.queqboard.scb.application.MainApplication
import com.syvovik.queqboard.scb.endActivities
import com.syvovik.queqboard.scb.idleFor
import com.syvovik.queqboard.scb.model.M_Call
import com.syvovik.queqboard.scb.service.GlobalVar
import com.syvovik.queqboard.scb.service.Sound
import com.syvovik.queqboard.scb.startedBy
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
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration
import java.util.LinkedList

/** Version B's boards, each opened by version B's login against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class BoardsTest {
    /**
     * Reading it starts the shared server once per JVM and points the app's setting at it.
     */
    private val server = StandIn.server

    /**
     * Logs in with version B's login screen and starts the board it opens, once its socket is open.
     * Without [frames] (a board whose running text animates for ever) the screen is drawn only
     * when the test asks for the next frame.
     */
    private fun <T : Activity> board(user: String, station: String, type: Class<T>, frames: Boolean = true, settings: () -> Unit = {}): T {
        // Both storage permissions are granted before the login screen is built.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.etUsername).setText(user)
        login.findViewById<EditText>(R.id.etPassword).setText("1234")
        login.findViewById<EditText>(R.id.etBoardToken).setText(station)
        // The login completes asynchronously; real time passes for up to 30 s until it has started
        // another activity.
        login.findViewById<View>(R.id.btLogin).performClick()
        idleFor(30.0) { shadowOf(login).peekNextStartedActivity() != null }
        // With frames off, nothing is drawn until a test calls nextFrame, which moves the looper
        // 20 ms at a time.
        ShadowChoreographer.setPaused(!frames)
        // Runs after the login has finished and before the board is created, so GlobalVar values
        // set here are the ones the board starts with.
        settings()
        // Builds the board from the login's started intents, skipping any other activities it
        // started.
        val board = startedBy(login, type)
        // Waits until the server counts exactly one open socket for the station, giving up after
        // 10 s.
        idleFor(10.0) { server.openSockets(station) == 1 }
        return board
    }

    /** The clip names of the announcement playing now (null when none plays). */
    @Suppress("UNCHECKED_CAST")
    private fun playing(board: Activity): List<String>? = board.javaClass.getDeclaredField("sound")
        .apply { isAccessible = true }.get(board)
        ?.let { s -> Sound::class.java.getDeclaredField("textCallList").apply { isAccessible = true }.get(s) as List<String> }

    /** Lets the host's players play the current announcement to its end as the looper's clock advances. */
    private fun finishPlaying(board: Activity) {
        // Compared by identity: the board replaces its sound field with a new Sound for the next
        // announcement, or with null, so the wait ends when that happens or after 20 s.
        val now = playing(board)
        idleFor(20.0, clock = true) { playing(board) !== now }
    }

    /**
     * Row views are found by name: rows formatted with the row number, e.g. "itemLast%d" with 1
     * gives itemLast1, then the TextView id inside it.
     */
    private fun Activity.text(row: Int, id: Int, rows: String = "itemLast%d") = window.decorView.text(row, id, rows)

    /**
     * A missing row or TextView yields "null" from the null-safe toString, not "", so such a read
     * matches neither a number nor an empty row.
     */
    private fun View.text(row: Int, id: Int, rows: String) =
        findViewById<View>(resources.getIdentifier(rows.format(row), "id", context.packageName))?.findViewById<TextView>(id)?.text.toString()

    /** A number field of the stand-in's message [message]. */
    private fun field(message: String, name: String) = Regex("\"$name\":(-?\\d+)").find(message)!!.groupValues[1].toInt()

    /** The screen after one more frame (20 ms of the host's clock). */
    private fun Activity.nextFrame() = window.decorView.also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }

    /**
     * The cast assumes vStatus has a plain ColorDrawable background.
     */
    private fun statusColor(board: Activity) = (board.findViewById<View>(R.id.vStatus).background as ColorDrawable).color

    /** Clears [station] while the server can't be reached; returns the errors left to the crash report. */
    private fun failedClearReport(station: String): List<ShadowLog.LogItem> {
        // Re-reads the log on each call, so the wait below sees entries as they arrive.
        val crashes = { ShadowLog.getLogsForTag("Crashlytics").filter { it.type == Log.ERROR } }
        // The server refuses requests while unreachable; the wait ends on a Crashlytics error or
        // an "UpdateProcess error" log line, or after 10 s.
        server.versionB.unreachable = true
        server.clear(station)
        idleFor(10.0) { crashes().isNotEmpty() || ShadowLog.getLogs().any { it.msg?.startsWith("UpdateProcess error") == true } }
        // The tests expect this list to be empty: a failed clear report is logged, not sent as a
        // crash.
        return crashes()
    }

    @After
    fun disconnect() {
        // Undoes what tests change: frames run again and the server is reachable again before
        // activities are ended.
        ShadowChoreographer.setPaused(false)
        server.versionB.unreachable = false
        endActivities()
        // The shared socket service is dropped last, after the activities using it have been
        // destroyed.
        MainApplication.sCallWebSocketService?.disconnectAndClearInstances()
    }

    @Test
    fun verticalBoardShowsCallsAnnouncesThemInTurnClearsAndReports() {
        // Sent before login, so A11 reaches the board only with the initial list.
        val a11 = server.call("9001", "A11", 12)
        val board = board("test_ver", "9001", ShowQueueActivity::class.java)
        idleFor(10.0) { board.text(1, R.id.tvQueueNumber) == "A11" }
        // The status view stays green while the socket is open.
        assertEquals(Color.GREEN, statusColor(board))

        server.call("9001", "A12", 11)
        idleFor(10.0) { board.text(1, R.id.tvQueueNumber) == "A12" }
        val b1 = server.call("9001", "B1", 13)
        idleFor(10.0) { board.text(1, R.id.tvQueueNumber) == "B1" }
        // Three rows, newest first, each as number then displayed room: B1, A12, A11.
        assertEquals(listOf("B1", "3", "A12", "1", "A11", "2"),
            (1..3).flatMap { listOf(board.text(it, R.id.tvQueueNumber), board.text(it, R.id.tvRoomNumber)) })
        // A12's announcement is still playing when B1 arrives; B1's starts only after
        // finishPlaying, so calls are announced in turn.
        assertEquals(listOf("zz_invite_number", "a", "1", "2", "zz_at_examination_room", "1", "zz_ka"), playing(board))
        finishPlaying(board)
        assertEquals(listOf("zz_invite_number", "b", "1", "zz_at_examination_room", "3", "zz_ka"), playing(board))

        // Finishing A11 by its q_id empties the third row; the following move of B1 empties
        // another row and lifts A12 to the top.
        server.finish("9001", field(a11, "q_id"))
        idleFor(10.0) { board.text(3, R.id.tvQueueNumber) == "" }
        assertEquals(listOf("A12", ""), listOf(board.text(2, R.id.tvQueueNumber), board.text(3, R.id.tvQueueNumber)))
        server.move("9001", field(b1, "q_id"))
        idleFor(10.0) { board.text(2, R.id.tvQueueNumber) == "" }
        assertEquals(listOf("A12", ""), listOf(board.text(1, R.id.tvQueueNumber), board.text(2, R.id.tvQueueNumber)))

        val clr = server.clear("9001")
        // The board reports the clear back with the clear's id; the wait polls the ids the server
        // has received.
        idleFor(10.0) { server.receivedUpdateIds().lastOrNull() == field(clr, "id") }
        assertEquals(field(clr, "id"), server.receivedUpdateIds().last())
        assertEquals("", board.text(1, R.id.tvQueueNumber))
    }

    @Test
    fun landscapeBoardShowsCallsFirstAndDropsFinishedOnes() {
        val a1 = server.call("9002", "A1", 21)
        val board = board("test_hoz", "9002", ShowQueueLandscapeActivity::class.java)
        // Landscape rows use two-digit names, e.g. itemQueueLandscape01.
        val number = { row: Int -> board.text(row, R.id.tvQueueNumberLand, "itemQueueLandscape%02d") }
        idleFor(10.0) { number(1) == "A1" }

        val a2 = server.call("9002", "A2", 22)
        idleFor(10.0) { number(1) == "A2" }
        // The newest call is first, with its room shown in the same row and the older call below.
        assertEquals(listOf("A2", "5", "A1"), listOf(number(1), board.text(1, R.id.tvRoomOrLaneNumber, "itemQueueLandscape%02d"), number(2)))
        assertEquals(listOf("zz_invite_number_th", "zz_a_th", "zz_2_th", "zz_examination_room", "zz_5_th", "zz_sir_th"), playing(board))

        server.finish("9002", field(a1, "q_id"))
        // Finished calls drop out and later rows move up; the last finish leaves the list empty.
        idleFor(10.0) { number(2) == "" }
        assertEquals(listOf("A2", ""), listOf(number(1), number(2)))
        server.finish("9002", field(a2, "q_id"))
        idleFor(10.0) { number(1) == "" }
        assertEquals("", number(1))
        // On this board a clear that cannot be reported logs no Crashlytics error.
        assertEquals(listOf<Any>(), failedClearReport("9002"))
    }

    @Test
    fun boardOfSixHidesRoomsWhenToldAndBlanksOnClear() {
        server.call("9006", "C1", 61)
        val board = board("test_hoz23", "9006", ShowQueue_hoz_23_Activity::class.java)
        // This board's rows are named itemQueue1, itemQueue2 and so on.
        val number = { row: Int -> board.text(row, R.id.tvQueueNumber23, "itemQueue%d") }
        idleFor(10.0) { number(1) == "C1" }

        server.call("9006", "C2", 62)
        idleFor(10.0) { number(1) == "C2" }
        assertEquals(listOf("C2", "C1"), listOf(number(1), number(2)))
        // The room column is hidden on this station, and the announcement below has no room number
        // clip.
        assertEquals(View.GONE, board.findViewById<View>(R.id.itemQueue1).findViewById<View>(R.id.tvRoomOrLaneNumber).visibility)
        assertEquals(listOf("zz_invite_number", "c", "2", "zz_at_examination_room", "zz_krub"), playing(board))

        val clr = server.clear("9006")
        idleFor(10.0) { server.receivedUpdateIds().lastOrNull() == field(clr, "id") }
        // A clear blanks every row once the board has reported it to the server.
        assertEquals(listOf("", ""), listOf(number(1), number(2)))
        assertEquals(listOf<Any>(), failedClearReport("9006"))
    }

    @Test
    fun roomStyleBoardShowsTheCallInTheRoomBoxBlinkingAndTheOthersBelow() {
        val d1 = server.call("9007", "D1", 71)
        val board = board("test_hoz_room", "9007", ShowQueueLandscapeBoardRoomStyleActivity::class.java)
        // Reads the current-call box and the first line of the list below it.
        val shown = { listOf(R.id.tvCurrentQueue, R.id.tvNextQueue1).map { board.findViewById<TextView>(it).text.toString() } }
        idleFor(10.0) { shown()[0] == "D1" }

        server.call("9007", "D2", 72)
        idleFor(10.0) { shown()[0] == "D2" }
        assertEquals(listOf("D2", "D1"), shown())
        assertEquals(listOf("zz_invite_number", "d", "2", "zz_at_examination_room", "11", "zz_ka"), playing(board))
        // The current number blinks: the wait ends as soon as it is seen invisible, within 3 s.
        idleFor(3.0) { board.findViewById<View>(R.id.tvCurrentQueue).visibility == View.INVISIBLE }
        assertEquals(View.INVISIBLE, board.findViewById<View>(R.id.tvCurrentQueue).visibility)

        server.finish("9007", field(d1, "q_id"))
        idleFor(10.0) { shown()[1] == "" }
        // Finishing the older call empties the list line while the current box keeps D2.
        assertEquals(listOf("D2", ""), shown())
    }

    @Test
    fun pharmacyBoardSplitsCallsByStationAndPutsTheNewestFirst() {
        server.call("9003", "P1", 31, 9301)
        server.call("9003", "F1", 32, 9302)
        // Frames are off because this board animates without end; box_data gives stations 9301 and
        // 9302 with extra spaces and a newline, and calls from 9301 must still land in the
        // pharmacy list and 9302 in the finance list.
        val board = board("test_pharmacy", "9003", ShowQueuePharmacyActivity::class.java, frames = false) { GlobalVar.box_data = " 9301 / 9302\n" }
        // Each read first advances one frame so the RecyclerView lays out rows that have just
        // arrived.
        val pharmacy = { row: Int -> board.nextFrame().findViewById<View>(R.id.rvPharmacy).text(row, R.id.tvQueueNumberLand, "itemQueuePharmacy%02d") }
        idleFor(10.0) { pharmacy(1) == "P1" }
        assertEquals("F1", board.nextFrame().findViewById<View>(R.id.rvFinance).findViewById<TextView>(R.id.tvQueueNumberFin).text)

        server.call("9003", "P2", 31, 9301)
        idleFor(10.0) { pharmacy(1) == "P2" }
        assertEquals(listOf("P2", "P1"), listOf(pharmacy(1), pharmacy(2)))
        assertEquals(listOf("zz_invite_number", "p", "2", "zz_service_channel", "1", "zz_ka"), playing(board))

        // Once the activities are ended, the board's auto-scroll handler must hold no pending
        // runnableAutoScroll.
        endActivities()
        val autoScroll = board.javaClass.getDeclaredField("handlerAutoScroll").apply { isAccessible = true }.get(board) as Handler
        assertFalse(autoScroll.hasCallbacks(board.runnableAutoScroll))
    }

    @Test
    fun pharmacyBoardListsBlankTheSlotsAShortPageLeavesInAReusedRow() {
        val context = Robolectric.buildActivity(Activity::class.java).setup().get()
        val parent = FrameLayout(context)
        // Calls Q1 to Qn with only q_no set.
        val calls = { n: Int -> (1..n).map { M_Call(q_no = "Q$it") } }
        val finance = FinanceAdapter(context, ArrayList(calls(10)))
        val page = finance.onCreateViewHolder(parent, 0)
        // Ten calls fill eight slots per page; binding page 0 and then reusing the same holder for
        // page 1 must leave Q9 and Q10 and blank the other six slots.
        finance.onBindViewHolder(page, 0)
        finance.onBindViewHolder(page, 1)
        assertEquals(listOf("Q9", "Q10", "", "", "", "", "", ""), (1..8).map { page.itemView.text(it, R.id.tvQueueNumberFin, "itemQueueFinance%02d") })

        val passed = PassedFinanceAdapter(context, LinkedList(calls(4)))
        val row = passed.onCreateViewHolder(parent, 0)
        // Three per row: the same holder rebound for row 1 of four calls shows Q4 and blanks the
        // two slots left over from row 0.
        passed.onBindViewHolder(row, 0)
        passed.onBindViewHolder(row, 1)
        assertEquals(listOf("Q4", "", ""), listOf(row.tvOldQueueFinanceItem1, row.tvOldQueueFinanceItem2, row.tvOldQueueFinanceItem3).map { it.text.toString() })

        val pharmacy = PassedPharmacyAdapter(context, LinkedList(calls(4)))
        val row4 = pharmacy.onCreateViewHolder(parent, 0)
        pharmacy.onBindViewHolder(row4, 0)
        // A row bound from four calls and then rebound by an adapter with no calls must blank all
        // four slots.
        PassedPharmacyAdapter(context, LinkedList()).onBindViewHolder(row4, 0)
        assertEquals(listOf("", "", "", ""), listOf(row4.tvOldQueuePharmacyItem1, row4.tvOldQueuePharmacyItem2, row4.tvOldQueuePharmacyItem3, row4.tvOldQueuePharmacyItem4).map { it.text.toString() })
    }

    @Test
    fun departmentBoardSplitsByStationDropsMovedCallsAndLogsOutOnLongPressAfterYes() {
        val e1 = server.call("9005", "E1", 51, 9501)
        server.call("9005", "N1", 52, 9502)
        val board = board("test_department2", "9005", BoardStyleDepartment2Activity::class.java, frames = false) { GlobalVar.box_data = "9501 / 9502" }
        // Rows on this board start at 0 (itemQueue0); the right-hand list uses the
        // itemQueue%dRight names.
        val left = { row: Int -> board.nextFrame().text(row, R.id.tvQueueNumber, "itemQueue%d") }
        idleFor(10.0) { left(0) == "E1" }
        assertEquals("N1", board.text(0, R.id.tvQueueNumber, "itemQueue%dRight"))

        server.call("9005", "E2", 51, 9501)
        idleFor(10.0) { left(0) == "E2" }
        assertEquals(listOf("E2", "E1"), listOf(left(0), left(1)))
        assertEquals(listOf("zz_invite_number", "e", "2", "zz_at_examination_room", "6", "zz_ka"), playing(board))
        // Moving E1 away drops it from the left list and leaves its row blank.
        server.move("9005", field(e1, "q_id"))
        idleFor(10.0) { left(1) == "" }
        assertEquals(listOf("E2", ""), listOf(left(0), left(1)))

        // Makes LoginActivity the preferred home activity, so a home intent from the board
        // resolves to it and startedBy can find it.
        board.packageManager.addPreferredActivity(IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_HOME) },
            IntentFilter.MATCH_CATEGORY_EMPTY, null, ComponentName(board, LoginActivity::class.java))
        // A long press on the logo opens a confirm dialog; its positive button logs out.
        board.findViewById<View>(R.id.queqLogo).performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        board.nextFrame()
        // Logout leaves the saved auth file empty and a login screen showing its login button.
        assertEquals("", readFileAuth())
        assertTrue(startedBy(board, LoginActivity::class.java).findViewById<View>(R.id.btLogin).isShown)
        // The board's socket must also be closed on the server after logout.
        idleFor(10.0) { server.openSockets("9005") == 0 }
        assertEquals(0, server.openSockets("9005"))
    }

    @Test
    fun backOnTheHomeLauncherDisconnectsAndLogsInAgainToAWorkingBoard() {
        val first = board("test_ver", "9001", ShowQueueActivity::class.java)
        first.packageManager.addPreferredActivity(IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_HOME) },
            IntentFilter.MATCH_CATEGORY_EMPTY, null, ComponentName(first, LoginActivity::class.java))
        // Back on a board, with LoginActivity as home, closes the socket; the login started next
        // logs in again with no input and opens a new board.
        first.onBackPressed()
        idleFor(10.0) { server.openSockets("9001") == 0 }
        assertEquals(0, server.openSockets("9001"))

        val login = startedBy(first, LoginActivity::class.java)
        idleFor(30.0) { shadowOf(login).peekNextStartedActivity() != null }
        val again = startedBy(login, ShowQueueActivity::class.java)
        idleFor(10.0) { server.openSockets("9001") == 1 }
        server.call("9001", "K9", 11)
        // The new board shows a call sent after it connected, so its socket works.
        idleFor(10.0) { again.text(1, R.id.tvQueueNumber) == "K9" }
        assertEquals("K9", again.text(1, R.id.tvQueueNumber))
    }
}
