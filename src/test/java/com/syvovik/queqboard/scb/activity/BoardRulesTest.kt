/*
 * Checks the rules the boards' call handling rests on, in Robolectric against the shared
 * QueueServer held by StandIn. The socket tests cover what CallWebSocketService reports and keeps
 * in SavedInstance as calls, clears and dropped links arrive. The other tests cover how Sound
 * picks and releases its clips and how RoomHelper reads room numbers. Each socket test goes
 * through reports, which logs in to station 9002, starts the service, drops its first report, runs
 * the body and tears the service down even when an assertion fails. Private members such as
 * rSendMessage, client, textCallList and the looper's mMessages/next are read by reflection, so
 * renaming them breaks these tests.
 */
package com.syvovik.queqboard.scb.activity

import android.media.MediaPlayer
import android.os.Build
import android.os.Looper
import android.os.Message
import com.codebutler.android_websockets.WebSocketClient
import com.google.gson.Gson
import com.syvovik.queqboard.scb.R
import com.syvovik.queqboard.scb.StandIn
import com.syvovik.queqboard.scb.application.KEY_BOARD_QUEUELIST
import com.syvovik.queqboard.scb.application.STATUS_EVENT
import com.syvovik.queqboard.scb.application.STATUS_EVENT_CLR
import com.syvovik.queqboard.scb.application.STATUS_INIT
import com.syvovik.queqboard.scb.helper.RoomHelper
import com.syvovik.queqboard.scb.idleFor
import com.syvovik.queqboard.scb.model.M_Call
import com.syvovik.queqboard.scb.model.M_SendLogin
import com.syvovik.queqboard.scb.model.P_Init
import com.syvovik.queqboard.scb.service.CallWebSocketService
import com.syvovik.queqboard.scb.service.GlobalVar
import com.syvovik.queqboard.scb.service.SavedInstance
import com.syvovik.queqboard.scb.service.Sound
import com.syvovik.queqboard.scb.service.SoundSuffixes
import com.syvovik.queqboard.scb.service.login
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** The rules version B's boards rest on: CallWebSocketService, service/Sound, helper/RoomHelper. */
@RunWith(RobolectricTestRunner::class)
class BoardRulesTest {
    /**
     * Created lazily once per JVM; the first read also sets the queqboard.server property, so it
     * has to happen before the app makes its first request.
     */
    private val server = StandIn.server

    /** What the service reports (status, id), with station test_hoz's socket open. */
    private fun reports(callLimit: String, test: CallWebSocketService.(MutableList<Pair<Int, Int>>) -> Unit) {
        // GlobalVar holds process-wide state, so token and call_limit are set before the service
        // is created and stay set for later tests in the same JVM; the !! fails the test if the
        // login returns null.
        GlobalVar.token = login(Gson().toJson(M_SendLogin("test_hoz", "1234", "9002")))!!.user_token
        GlobalVar.call_limit = callLimit
        // The listener may run off the test thread while idleFor polls the list, hence a
        // synchronized list.
        val got = java.util.Collections.synchronizedList(mutableListOf<Pair<Int, Int>>())
        val service = CallWebSocketService.callWebSocket { _, status, id -> got.add(status to id) }
        // A new service reports once on connecting (STATUS_INIT, as the last socket test expects);
        // after waiting up to 10 s that report is cleared, so the body sees only what its own
        // calls cause.
        idleFor(10.0) { got.isNotEmpty() }
        got.clear()
        // The body is an extension on the service, so it can call members such as
        // disconnectAndClearInstances; the finally keeps a failed test from leaving its socket
        // open for the next one.
        try { service.test(got) } finally { service.disconnectAndClearInstances() }
    }

    /** The shared socket client; disconnecting it drops the link without a word, as a lost network does. */
    private fun client() = ReflectionHelpers.getStaticField<WebSocketClient?>(CallWebSocketService::class.java, "client")

    /** How many PING chains of [service] wait on the main looper. */
    private fun pingChains(service: CallWebSocketService): Int {
        // PING messages are posted with this one Runnable, so a queued Message whose callback is
        // the same instance belongs to a PING chain.
        val ping = ReflectionHelpers.getField<Runnable>(service, "rSendMessage")
        val queue = Looper.getMainLooper().queue
        // MessageQueue guards its list with its own monitor while other threads enqueue, so the
        // walk holds that lock.
        synchronized(queue) {
            // Follows next links from the head until null; an empty queue counts 0.
            return generateSequence(ReflectionHelpers.getField<Message?>(queue, "mMessages")) { ReflectionHelpers.getField<Message?>(it, "next") }
                .count { it.callback === ping }
        }
    }

    /**
     * Each board entry as q_no@r_id, e.g. call A1 in room 21 gives "A1@21"; the cast fails if
     * nothing is stored under the key.
     */
    private fun shown() = (SavedInstance.map[KEY_BOARD_QUEUELIST] as P_Init).mInitArrayList.map { "${it.q_no}@${it.r_id}" }

    @Test
    fun callsOverTheLimitOfTheWindowAreDroppedAndARepeatedCallShowsOnce() = reports("2/1") { got ->
        server.call("9002", "Q1", 21)
        // Same number as the first call in lower case and the same room; the assertion below
        // expects a single entry for both, holding the later spelling.
        server.call("9002", "q1", 21)
        server.call("9002", "Q1", 22)
        // A third report should never come, so this wait normally runs the full 3 s.
        idleFor(3.0) { got.size > 2 }
        // Three calls give two reports: the Q1/q1 pair, while the third call, Q1 in room 22, is
        // dropped.
        assertEquals(listOf(STATUS_EVENT, STATUS_EVENT), got.map { it.first })
        assertEquals(listOf("q1@21"), shown().filter { it.startsWith("q1@") || it.startsWith("Q1@") })

        // Moves the looper clock 2 s and real time 1.1 s before the same room-22 call is sent
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        Thread.sleep(1100)
        server.call("9002", "Q1", 22)
        idleFor(10.0) { got.size == 3 }
        // Newest first: Q1@22 is now accepted above q1@21, and Q1@21 stays merged into q1@21.
        assertEquals(listOf("Q1@22", "q1@21"), shown().filter { it.startsWith("q1@") || it.startsWith("Q1@") })
    }

    @Test
    fun aBoardForOneRoomKeepsAndGetsOnlyThatRoomsCalls() {
        // Sent before the service starts, so S1 can only arrive with the initial list;
        // show_only_room is set first so that list is filtered too.
        server.call("9002", "S1", 22)
        GlobalVar.show_only_room = 22
        reports("9/1") { got ->
            server.call("9002", "S2", 21)
            server.call("9002", "S3", 22)
            idleFor(10.0) { got.isNotEmpty() }
            // One more second after the first report gives a report for S2 time to arrive if the
            // filter let it through.
            idleFor(1.0)
            // Only S3 is reported, with id -1; S2 in room 21 yields no report.
            assertEquals(listOf(STATUS_EVENT to -1), got)
            // The filter keeps every entry outside room 22 and the S entries, so exactly S3 then
            // S1 shows that no other room survived and that S2 was never kept.
            assertEquals(listOf("S3@22", "S1@22"), shown().filter { !it.endsWith("@22") || it.startsWith("S") })
        }
    }

    @Test
    fun aClearIsReportedOnlyOnceItsTimeHasCome() = reports("9/1") { got ->
        server.clear("9002", "2099-01-01 00:00:00")
        idleFor(2.0)
        assertEquals(listOf<Pair<Int, Int>>(), got)
        // The server's reply is its JSON message; the expected id is taken from its "id" field.
        val clr = server.clear("9002")
        idleFor(10.0) { got.isNotEmpty() }
        // single() also shows the earlier, future-dated clear was not reported once this one came.
        assertEquals(STATUS_EVENT_CLR to Regex("\"id\":(\\d+)").find(clr)!!.groupValues[1].toInt(), got.single())
    }

    @Test
    fun aDroppedSocketComesBackWithOnePingChainAndAServiceTornDownMeanwhileGivesWayToANewOne() = reports("9/1") {
        // Closes the link without a close frame; the reconnect is driven by the looper clock,
        // moved 13 s here, and real time then lets the new socket open.
        client()!!.disconnect()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13))
        idleFor(10.0) { client()!!.isConnected }
        idleFor(1.0)
        // The reconnect must leave exactly one PING chain queued, not add another next to the old
        // one.
        assertEquals(1, pingChains(this))

        // The link is dropped and the service torn down while it would be reconnecting; a new
        // service must still connect and report STATUS_INIT.
        client()!!.disconnect()
        disconnectAndClearInstances()
        val again = java.util.Collections.synchronizedList(mutableListOf<Int>())
        val next = CallWebSocketService.callWebSocket { _, status, _ -> again.add(status) }
        try {
            idleFor(10.0) { again.isNotEmpty() }
            assertEquals(listOf(STATUS_INIT), again.toList())
        } finally { next.disconnectAndClearInstances() }
    }

    @Test
    fun beforeAndroidNEachClipPlaysAndThePlayerBeforeItIsReleased() {
        // SDK_INT is overwritten by reflection with M, below N; the finally restores the real
        // value so later tests in the JVM see it.
        val sdk = Build.VERSION.SDK_INT
        val players = mutableListOf<MediaPlayer>()
        // Each clip reports 100 ms, so five seconds of looper time play them all; the create
        // listener collects each player in the order made.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.M)
        try {
            GlobalVar.sound = "women2018"
            var ended = false
            Sound(RuntimeEnvironment.getApplication(), M_Call(q_no = "A1", r_id = 5)).apply { setStopListener { ended = it } }.play()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            assertTrue(ended)
            // Every player except the last must have reached END, i.e. been released.
            assertEquals(listOf(ShadowMediaPlayer.State.END), players.dropLast(1).map { shadowOf(it).state }.distinct())
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    /**
     * Reads the clip list Sound builds in its constructor, for station 1 and room "Room 12" unless
     * given.
     */
    @Suppress("UNCHECKED_CAST")
    private fun clips(qNo: String, rId: Int, sId: Int = 1, room: String = "Room 12") =
        Sound::class.java.getDeclaredField("textCallList").apply { isAccessible = true }
            .get(Sound(RuntimeEnvironment.getApplication(), M_Call(q_no = qNo, r_id = rId, s_id = sId, room = room))) as List<String>

    @Test
    fun announcementsFollowTheVoiceTheRoomTypeAndTheSoundMappings() {
        GlobalVar.sound = "man2020"
        GlobalVar.room_type = "lane"
        GlobalVar.sound_room = ""
        // The space in "A 1" is dropped: the number is spelled a, 1 with _th clips, and the room
        // number 12 is read from "Room 12".
        assertEquals(listOf("zz_invite_number_th", "zz_a_th", "zz_1_th", "zz_service_channel_th", "zz_12_th", "zz_sir_th"), clips("A 1", 5))

        GlobalVar.sound = "women2018"
        GlobalVar.room_type = "room"
        GlobalVar.sound_room = "5-to/6-zz_x"
        GlobalVar.sound_department = "7-zz_dept"
        GlobalVar.show_room_no = "false"
        // With r_id 5 the sound_room entry "5-to" applies, giving zz_to, b, 2, to, zz_ka; room 9
        // has no entry, and show_room_no false leaves out the room number.
        assertEquals(listOf("zz_to", "b", "2", "to", "zz_ka"), clips("B2", 5))
        assertEquals(listOf("zz_invite_number", "b", "zz_at_examination_room", "zz_ka"), clips("B", 9))
        // With r_id 0 and s_id 7 the sound_department entry "7-zz_dept" replaces the room clip.
        assertEquals(listOf("zz_invite_number", "b", "zz_dept", "zz_ka"), clips("B", 0, sId = 7))

        GlobalVar.sound = "men2018"
        // The men2018 voice ends with zz_krub where women2018 ends with zz_ka.
        assertEquals("zz_krub", clips("B", 9).last())
        assertEquals(R.raw.women2018_zz_ka, SoundSuffixes.getSoundRes("zz_ka", "women"))
        // getSoundRes looks the clip up under the voice prefix; with no men zz_ka clip it returns
        // R.raw.none.
        assertEquals(R.raw.none, SoundSuffixes.getSoundRes("zz_ka", "men"))
    }

    @Test
    fun roomNumbersAreTheLastWordBeforeBracketsSpelledWhenTheyHoldLetters() {
        // The last word before the bracket is the number; a name with no such number gives an
        // empty string.
        assertEquals("5", RoomHelper.getRoomNumber("Exam Room 5 (2nd floor)"))
        assertEquals("", RoomHelper.getRoomNumber("Counter"))
        assertArrayEquals(arrayOf("12"), RoomHelper.findRoomNumberInArray("Room 12"))
        // Digits alone stay one item, while letters and digits are spelled out one character each,
        // lower-cased: B12 gives b, 1, 2.
        assertArrayEquals(arrayOf("b", "1", "2"), RoomHelper.findRoomNumberInArray("Room B12"))
    }
}
