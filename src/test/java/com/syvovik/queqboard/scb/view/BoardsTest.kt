/*
 * Drives every board but the vertical one: open logs a station in on an emptied board, lets a
 * before block queue calls, takes the board the login started and waits until StandIn.server
 * counts an open socket for the station. Tests then send calls, moves, finishes and clears and
 * read the results from text views. The board under test lives in the board field, so the text
 * helpers, pauseAndResumeTwice and waiting act on it. Private fields callQueueList,
 * handlerAutoScroll and sound are read by reflection, which ties the tests to those names.
 */
package com.syvovik.queqboard.scb.view

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.syvovik.queqboard.scb.R
import com.syvovik.queqboard.scb.StandIn
import com.syvovik.queqboard.scb.endActivities
import com.syvovik.queqboard.scb.idleFor
import com.syvovik.queqboard.scb.startedBy
import com.syvovik.queqboard.scb.model.Queue
import com.syvovik.queqboard.scb.utility.Parameter
import com.syvovik.queqboard.scb.view.adapter.FinanceAdapter
import com.syvovik.queqboard.scb.view.adapter.PassedFinanceAdapter
import com.syvovik.queqboard.scb.view.adapter.PassedPharmacyAdapter
import com.syvovik.queqboard.scb.view.adapter.PharmacyAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.LinkedList
import java.util.Locale

/**
 * The boards other than the vertical one, each fed by the stand-in. The pharmacy and department2
 * boards scroll their running text with an animation that restarts itself when it ends; the host's
 * choreographer runs such frames without end inside one idle of the main looper, so the boards run
 * with frames paused and the looper's clock advanced in bounded steps.
 */
@RunWith(RobolectricTestRunner::class)
class BoardsTest {
    /**
     * A getter, so each use reads StandIn.server again.
     */
    private val server get() = StandIn.server
    /**
     * Set by open or directly by tests that build a board, and read by every helper below.
     */
    private lateinit var board: Activity

    /** Logs [user] in at [code] on an emptied board, then runs with frames paused. */
    private fun logInEmpty(user: String, code: String): LoginActivity {
        // Cleared before login so calls from earlier tests do not show.
        server.clear(code)
        // Frames are paused only after the login screen has finished.
        return logIn(user, code).also { ShadowChoreographer.setPaused(true) }
    }

    /** Logs [user] in at [code] with its board queued [before], and opens the board the login starts. */
    private fun <T : Activity> open(user: String, code: String, type: Class<T>, before: () -> Unit = {}): T {
        val login = logInEmpty(user, code)
        // The before block runs after login but before the board is built, so its calls are on the
        // server when the board first loads.
        before()
        board = startedBy(login, type)
        // With frames paused the looper's clock is advanced in steps; an open socket for the
        // station means the board is listening for events.
        idleFor(10.0, clock = true) { server.openSockets(code) > 0 }
        // The cast cannot be checked at run time, but the board was built from type.
        @Suppress("UNCHECKED_CAST")
        return board as T
    }

    /**
     * Without a container the id is looked up in the whole window; otherwise only inside the given
     * row, since rows reuse the same child ids.
     */
    private fun text(id: Int, inside: Int = View.NO_ID) =
        (if (inside == View.NO_ID) board.window.decorView else board.findViewById<View>(inside)).findViewById<TextView>(id).text.toString()

    /** The non-blank texts under view [id], in layout order. */
    private fun texts(id: Int): List<String> = texts(board.findViewById<View>(id))

    /**
     * Walks the tree depth-first, so texts come in layout order; blank TextViews are dropped, so
     * an empty board gives an empty list.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> listOf()
    }

    /** Pauses and resumes the board twice, as when another screen covers it a moment. */
    private fun pauseAndResumeTwice() = repeat(2) {
        // Both calls run without idling in between.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(board)
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(board)
    }

    /** The calls the board holds back for announcing. */
    private fun waiting() = (board.javaClass.getDeclaredField("callQueueList").apply { isAccessible = true }.get(board) as List<*>).size

    @After
    fun close() {
        // Unpaused before the activities end, so the next test starts with frames running.
        ShadowChoreographer.setPaused(false)
        endActivities()
    }

    @Test
    fun horizontal35() {
        // One call is queued before the board opens, so it is shown from the first load.
        open("test_hoz", "9002", BoardHorizontal35Activity::class.java) { server.call("9002", "A001", 21) }
        val slots = listOf(R.id.itemQueueLandscape01, R.id.itemQueueLandscape02, R.id.itemQueueLandscape03)
        // Each slot reads "number/room", so an empty slot reads "/".
        val rows = { slots.map { text(R.id.tvQueueNumberLand, it) + "/" + text(R.id.tvRoomOrLaneNumber, it) } }
        idleFor(5.0, clock = true) { rows()[0] == "A001/4" }
        val a2 = sent(server.call("9002", "A002", 22))
        idleFor(5.0, clock = true) { rows()[0] == "A002/5" }
        assertEquals(listOf("A002/5", "A001/4", "/"), rows())
        // The header starts in Thai; choosing English from the logo's dialog changes it.
        assertEquals(board.getString(R.string.room_type_room_th), text(R.id.tvRoomOrLaneNumberHeader, R.id.header1))
        board.findViewById<View>(R.id.queqlogo).performLongClick()
        idleFor(0.5, clock = true)
        ((board as AppCompatActivity).supportFragmentManager.findFragmentByTag("DialogLanguageFragment") as DialogFragment)
            .requireView().findViewById<View>(R.id.languageEn).performClick()
        idleFor(0.5, clock = true)
        assertEquals(board.getString(R.string.room_type_room_en), text(R.id.tvRoomOrLaneNumberHeader, R.id.header1))
        // The newest number blinks, so it is invisible at some point within three seconds.
        idleFor(3.0, clock = true) { board.findViewById<View>(slots[0]).findViewById<View>(R.id.tvQueueNumberLand).visibility == View.INVISIBLE }
        assertEquals(View.INVISIBLE, board.findViewById<View>(slots[0]).findViewById<View>(R.id.tvQueueNumberLand).visibility)

        // Moving A002 away leaves only A001, with the other slots blank.
        server.move("9002", a2.q_id)
        idleFor(5.0, clock = true) { rows()[0] == "A001/4" }
        assertEquals(listOf("A001/4", "/", "/"), rows())
        val clear = sent(server.clear("9002"))
        // The clear is handled once its id is among the server's received update ids.
        idleFor(5.0, clock = true) { clear.id in server.receivedUpdateIds() }
        assertEquals(listOf("/", "/", "/"), rows())
    }

    @Test
    fun horizontal23HidesTheRoomColumn() {
        open("test_hoz23", "9006", BoardHorizontal23Activity::class.java) { server.call("9006", "C001", 61) }
        // Each row holds only the number, since the room column is hidden.
        val rows = { listOf(R.id.itemQueue1, R.id.itemQueue2, R.id.itemQueue3).map { text(R.id.tvQueueNumber23, it) } }
        idleFor(5.0, clock = true) { rows()[0] == "C001" }
        server.call("9006", "C002", 62)
        idleFor(5.0, clock = true) { rows()[0] == "C002" }
        assertEquals(listOf("C002", "C001", ""), rows())
        assertEquals(View.GONE, board.findViewById<View>(R.id.header2).visibility)
        assertEquals(View.GONE, board.findViewById<View>(R.id.itemQueue1).findViewById<View>(R.id.tvRoomOrLaneNumber).visibility)
    }

    @Test
    fun horizontalRoomShowsCurrentAndFourMissed() {
        // Five calls to one room: D5 is current and D4 to D1 form the missed list, newest first.
        open("test_hoz_room", "9007", BoardHorizontalRoomActivity::class.java) { (1..5).forEach { server.call("9007", "D$it", 71) } }
        val views = listOf(R.id.tvCurrentQueue, R.id.tvNextQueue1, R.id.tvNextQueue2, R.id.tvNextQueue3, R.id.tvNextQueue4)
        idleFor(5.0, clock = true) { text(R.id.tvCurrentQueue) == "D5" }
        assertEquals(listOf("D5", "D4", "D3", "D2", "D1"), views.map { text(it) })
        // After two pause and resume cycles a new call must still show, with nothing left in
        // callQueueList.
        pauseAndResumeTwice()
        val d6 = sent(server.call("9007", "D6", 72))
        idleFor(5.0, clock = true) { text(R.id.tvCurrentQueue) == "D6" }
        assertEquals(0, waiting())
        assertEquals(listOf("D6", "D5", "D4", "D3", "D2"), views.map { text(it) })
        assertEquals("Dental clinic", text(R.id.tvRoomAndDepartmentName))
        idleFor(3.0, clock = true) { board.findViewById<View>(R.id.tvCurrentQueue).visibility == View.INVISIBLE }
        assertEquals(View.INVISIBLE, board.findViewById<View>(R.id.tvCurrentQueue).visibility)
        // Finishing D6 brings D5 back as current and D1 back into the missed list.
        server.finish("9007", d6.q_id)
        idleFor(5.0, clock = true) { text(R.id.tvCurrentQueue) == "D5" }
        assertEquals(listOf("D5", "D4", "D3", "D2", "D1"), views.map { text(it) })
    }

    @Test
    fun pharmacySplitsByStationPagesAndPassesOverflow() {
        // Set inside the before block, after the login, so it is lateinit.
        lateinit var p01: com.syvovik.queqboard.scb.model.Queue
        open("test_pharmacy", "9003", BoardPharmacyActivity::class.java) {
            // F001 goes to finance station 9302; P01 to P38 go to pharmacy station 9301.
            server.call("9003", "F001", 32, 9302)
            p01 = sent(server.call("9003", "P01", 31, 9301))
            (2..38).forEach { server.call("9003", "P%02d".format(it), 31, 9301) }
        }
        // A page is twelve numbers counting down from its first, so page(38) is P38 to P27.
        val page = { first: Int -> (first downTo first - 11).map { "P%02d".format(it) } }
        // Thirty-eight calls fill three pages of twelve, P38 to P03; the two left over, P02 and
        // P01, go to the passed list.
        idleFor(10.0, clock = true) { texts(R.id.rvPharmacy) == page(38) }
        assertEquals(page(38), texts(R.id.rvPharmacy))
        assertEquals(listOf("F001"), texts(R.id.rvFinance))
        assertEquals(listOf("P02", "P01"), texts(R.id.rvPharmacyPassed))
        assertEquals("ห้องยา Pharmacy", text(R.id.tvContactPharmacy))
        assertEquals("การเงิน Finance", text(R.id.tvContactFinance))

        // Twelve seconds of looper time move the list to its second page, P26 to P15.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12))
        assertEquals(page(26), texts(R.id.rvPharmacy))

        server.call("9003", "F002", 32, 9302)
        idleFor(5.0, clock = true) { texts(R.id.rvFinance).size == 2 }
        assertEquals(listOf("F002", "F001"), texts(R.id.rvFinance))
        // Finishing P01 removes it from the passed list.
        server.finish("9003", p01.q_id)
        idleFor(5.0, clock = true) { texts(R.id.rvPharmacyPassed) == listOf("P02") }
        assertEquals(listOf("P02"), texts(R.id.rvPharmacyPassed))
        val clear = sent(server.clear("9003"))
        idleFor(5.0, clock = true) { clear.id in server.receivedUpdateIds() }
        assertEquals(listOf<String>(), texts(R.id.rvPharmacy) + texts(R.id.rvFinance) + texts(R.id.rvPharmacyPassed))
        // The handler is read before the activity ends, so the removal of its runnable can be
        // checked afterwards.
        val autoScroll = BoardPharmacyActivity::class.java.getDeclaredField("handlerAutoScroll").apply { isAccessible = true }.get(board) as Handler
        endActivities()
        assertFalse(autoScroll.hasCallbacks((board as BoardPharmacyActivity).runnableAutoScroll))
    }

    @Test
    fun pharmacyPagesStopAtThreeAndRecycledRowsShowOnlyTheirOwnQueues() {
        // A bare Activity serves only as the adapters' context.
        board = Robolectric.buildActivity(Activity::class.java).setup().get()
        val queues = { n: Int -> ArrayList((1..n).map { Queue(q_no = "Q$it") }) }
        // Finance pages hold eight and pharmacy pages twelve, so 32 and 48 queues would each make
        // four pages, yet both adapters report three.
        assertEquals(3, FinanceAdapter(board, queues(32)).itemCount)
        assertEquals(3, PharmacyAdapter(board, queues(48)).itemCount)
        // A row's holder that showed the first, full page is bound again to the last, partial one.
        fun <H : RecyclerView.ViewHolder> lastAfterFirst(adapter: RecyclerView.Adapter<H>) =
            adapter.createViewHolder(FrameLayout(board), 0).also { adapter.bindViewHolder(it, 0) }
                .also { adapter.bindViewHolder(it, adapter.itemCount - 1) }.let { texts(it.itemView) }
        // Twenty queues in pages of eight leave Q17 to Q20 on the third page; thirty in pages of
        // twelve leave Q25 to Q30.
        assertEquals((17..20).map { "Q$it" }, lastAfterFirst(FinanceAdapter(board, queues(20))))
        assertEquals((25..30).map { "Q$it" }, lastAfterFirst(PharmacyAdapter(board, queues(30))))
        // The passed adapters show one queue per item, so the last of seven items holds only Q7.
        assertEquals(listOf("Q7"), lastAfterFirst(PassedFinanceAdapter(board, LinkedList(queues(7)))))
        assertEquals(listOf("Q9"), lastAfterFirst(PassedPharmacyAdapter(board, LinkedList(queues(9)))))
    }

    @Test
    fun pharmacy2ListsBothStationsInPagesWithCountersAndClock() {
        // Nine calls at 9401 fill the left list and one at 9402 the right.
        open("test_pharmacy2", "9004", BoardPharmacy2Activity::class.java) {
            (1..9).forEach { server.call("9004", "L$it", 41, 9401) }
            server.call("9004", "R1", 42, 9402)
        }
        idleFor(5.0, clock = true) { texts(R.id.board_item_left).isNotEmpty() }
        // Eight per page, oldest first, so nine calls give L1 to L8 and page 1/2.
        assertEquals((1..8).map { "L$it" }, texts(R.id.board_item_left))
        assertEquals("1/2", text(R.id.board_page_left))
        // After two pause and resume cycles a new call must still show, with nothing left in
        // callQueueList.
        pauseAndResumeTwice()
        server.call("9004", "R2", 42, 9402)
        idleFor(5.0, clock = true) { texts(R.id.board_item_right).size == 2 }
        assertEquals(0, waiting())
        assertEquals(listOf("R1", "R2"), texts(R.id.board_item_right))
        assertEquals("1/1", text(R.id.board_page_right))
        assertEquals("รับยา Drug pick-up", text(R.id.board_title_left))
        // A second and a half of clock time lets the date and time views update before they are
        // read.
        idleFor(1.5, clock = true)
        // The date is formatted in the Thai locale.
        assertEquals(SimpleDateFormat("dd MMM yyyy", Locale("TH")).format(Date()), text(R.id.date))
        assertTrue(text(R.id.time).matches(Regex("\\d\\d:\\d\\d:\\d\\d")))
    }

    @Test
    fun department2FillsTwoColouredCards() {
        open("test_department2", "9005", BoardDepartment2Activity::class.java) { server.call("9005", "E1", 51, 9501) }
        // E1 at 9501 fills the left card and N1 at 9502 the right.
        idleFor(5.0, clock = true) { text(R.id.tvQueueNumber, R.id.itemQueue0) == "E1" }
        server.call("9005", "N1", 52, 9502)
        idleFor(5.0, clock = true) { text(R.id.tvQueueNumber, R.id.itemQueue0Right) == "N1" }
        assertEquals("E1", text(R.id.tvQueueNumber, R.id.itemQueue0))
        // Only one call per side, so the second right item stays empty.
        assertEquals("", text(R.id.tvQueueNumber, R.id.itemQueue1Right))
        assertEquals("ตา Eye", text(R.id.departmentLeft))
        assertEquals(board.getString(R.string.call_queue_th), text(R.id.labelLeft1))
        // The right card's colour and the text colour of its items come from the station's
        // settings in Parameter.
        assertEquals(Color.parseColor("#6A1B9A"), board.findViewById<CardView>(R.id.cardBoardRight).cardBackgroundColor.defaultColor)
        assertEquals(Color.parseColor(Parameter.colorRoomTextCall2), board.findViewById<View>(R.id.itemQueue0Right).findViewById<TextView>(R.id.tvQueueNumber).currentTextColor)
        // Both calls are announced, one after the other, until none is left.
        val sound = BoardDepartment2Activity::class.java.getDeclaredField("sound").apply { isAccessible = true }
        // Fifteen seconds of clock time bound both announcements.
        idleFor(15.0, clock = true) { sound.get(board) == null }
        assertNull(sound.get(board))
    }

    @Test
    fun kuyStartedDirectlyShowsRowsOfEightAndSteps() {
        // The login only sets the station's parameters; the board is built directly below instead
        // of from the started intent.
        logInEmpty("test_kuy", "9008")
        (1..9).forEach { server.call("9008", "K$it", 81, 226) }
        server.call("9008", "R1", 81, 227)
        board = Robolectric.buildActivity(BoardKuyActivity::class.java).setup().get()
        idleFor(10.0, clock = true) { texts(R.id.board_item_left).isNotEmpty() }
        // Eight per page, newest first, so K9 to K2 fill page one of two.
        assertEquals((9 downTo 2).map { "K$it" }, texts(R.id.board_item_left))
        assertEquals(listOf("R1"), texts(R.id.board_item_right))
        assertEquals("1/2", text(R.id.board_page_left))
        // A tenth call shifts the first page to K10 to K3.
        server.call("9008", "K10", 81, 226)
        idleFor(5.0, clock = true) { texts(R.id.board_item_left)[0] == "K10" }
        assertEquals((10 downTo 3).map { "K$it" }, texts(R.id.board_item_left))
        assertEquals("1/1", text(R.id.board_page_right))
        // Pages step on their own, and within eight seconds the left list shows page two, K2 and
        // K1.
        idleFor(8.0, clock = true) { text(R.id.board_page_left) == "2/2" }
        assertEquals(listOf("K2", "K1"), texts(R.id.board_item_left))
    }

    @Test
    fun kuyShowsAndAnnouncesTheBoxDataBoardsOnly() {
        logInEmpty("test_kuy", "9008")
        // With boxData set, the 227 call is shown in the left list.
        Parameter.boxData = "227/2260"
        server.call("9008", "R1", 81, 227)
        val kuy = Robolectric.buildActivity(BoardKuyActivity::class.java).setup().get().also { board = it }
        idleFor(10.0, clock = true) { texts(R.id.board_item_left).isNotEmpty() }
        assertEquals(listOf("R1"), texts(R.id.board_item_left))
        server.call("9008", "K1", 81, 226)
        // The 226 call, outside boxData, still becomes mAnnounce, but no sound is started for it.
        idleFor(5.0, clock = true) { kuy.mAnnounce?.q_no == "K1" }
        assertEquals("K1", kuy.mAnnounce?.q_no)
        assertNull(BoardKuyActivity::class.java.getDeclaredField("sound").apply { isAccessible = true }.get(kuy))
    }
}
