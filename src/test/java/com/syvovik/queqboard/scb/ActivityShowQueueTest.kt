/*
 * Robolectric tests of the queue board against StandIn.server. The vertical board logs in, opens a
 * socket for its board token, shows and announces a called queue, sends PINGs, reconnects after a
 * drop and blanks. The horizontal board starts from a board already kept in SavedInstance.map and
 * lays the latest queues out in a row instead of a list.
 */
package com.syvovik.queqboard.scb

import android.media.MediaPlayer
import android.os.Looper
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.syvovik.queqboard.item.ItemLastQueue
import com.syvovik.queqboard.services.CallWebSocketService
import com.syvovik.queqboard.services.GlobalVar
import com.syvovik.queqboard.services.SavedInstance
import com.syvovik.queqboard.services.Services
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ActivityShowQueueTest {
    private val server = StandIn.server

    @Test
    fun boardShowsCalledQueuesAnnouncesThemAndBlanks() {
        val app = RuntimeEnvironment.getApplication()
        GlobalVar.getInstance(app)
        // The token comes from a real login against StandIn.server, so getInstance must come
        // first: reqLogin reads GlobalVar.getContext.
        GlobalVar.setToken(Services.reqLogin("staff_a", "1234", "A001").user_token)
        GlobalVar.setBoardToken("A001")
        GlobalVar.setConfigScreen("1")
        val players = mutableListOf<MediaPlayer>()
        // Every clip reports a 1000 ms duration, and players records each MediaPlayer the board
        // creates, so the announcement can be checked below.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }

        val controller = Robolectric.buildActivity(ActivityShowQueue::class.java).setup()
        val board = controller.get()
        // Exactly one socket for A001 must be open before the call is sent, or the message would
        // have nowhere to go.
        idleFor(10.0) { server.versionA.openSockets("A001") == 1 }
        server.versionA.call("A001", "A012", 3)
        val tiles = board.findViewById<LinearLayout>(R.id.layoutQueue)
        // Waits for both the single tile and the sound field, so the checks below see the call
        // fully handled.
        idleFor(10.0) { tiles.childCount == 1 && board.queueNumberSound == "A012" }
        assertEquals("A012", tiles.getChildAt(0).findViewById<TextView>(R.id.tvQueueNumber).text)
        val latest = board.findViewById<ListView>(R.id.lvLastQueue).adapter
        assertEquals("A012", latest.getView(0, null, null).findViewById<TextView>(R.id.tvQueueNumber).text)
        val number = board.findViewById<TextView>(R.id.tvCurrentQueue)
        assertEquals("A012", number.text)
        // While the call is fresh the current number carries an animation; after the 10 s below it
        // must be gone.
        assertNotNull(number.animation)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        val clips = players.map { shadowOf(it).sourceResId }.filter { it != 0 }.map { app.resources.getResourceEntryName(it) }
        // Worked trace: A012 at counter 3 becomes call_number, then the letter lowercased, then
        // each digit 0, 1 and 2, then call_counterservice, the counter 3 and call_krub, all as th_
        // clips. Players with no resource id (0) are filtered out first.
        assertEquals(listOf("call_number", "a", "0", "1", "2", "call_counterservice", "3", "call_krub").map { "th_$it" }, clips)
        assertNull(number.animation)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25))
        // After 35 s of idle time since the call, exactly one PING has reached the server.
        idleFor(10.0) { server.versionA.pings() == 1 }
        assertEquals(1, server.versionA.pings())
        // message_pong is a private static field read by reflection; it must turn non-empty after
        // the PING.
        val pong = CallWebSocketService::class.java.getDeclaredField("message_pong").apply { isAccessible = true }
        idleFor(10.0) { pong.get(null) != "" }

        // After the server drops the socket, 2 s of idle time must be enough for the board to open
        // exactly one new one.
        server.versionA.drop("A001")
        idleFor(10.0) { server.versionA.openSockets("A001") == 0 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        idleFor(10.0) { server.versionA.openSockets("A001") == 1 }
        assertEquals(1, server.versionA.openSockets("A001"))

        // A blank message from the server must empty every tile.
        server.versionA.blank("A001")
        idleFor(10.0) { tiles.childCount == 0 }
        assertEquals(0, tiles.childCount)
        // the reconnect keeps one PING cycle: the next PING 30 s after it, none left from before
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        idleFor(10.0) { server.versionA.pings() >= 2 }
        // The extra half second lets any stray third PING arrive before the count of 2 is checked.
        idleFor(0.5)
        assertEquals(2, server.versionA.pings())
        controller.destroy()
    }

    @Test
    fun horizontalBoardShowsTheLatestQueuesInARow() {
        GlobalVar.getInstance(RuntimeEnvironment.getApplication())
        GlobalVar.setConfigScreen("2")
        // The board is placed in SavedInstance.map before the activity starts, so it appears at
        // creation; paserJson is given no context.
        SavedInstance.map["KEY_BOARD_QUEUELIST"] = Services.paserJson(null,
            """{"queue_called_list":[{"q_no":"B2","c_no":2}],"queue_latest_called_list":[{"q_no":"B2","c_no":2},{"q_no":"A1","c_no":0}]}""")
        val controller = Robolectric.buildActivity(ActivityShowQueue::class.java).setup()
        val row = controller.get().findViewById<LinearLayout>(R.id.layoutLastQueue)
        // c_no 0 prints as an empty channel, so A1 gives "A1 " while B2 at counter 2 gives "B2 2",
        // in the order of queue_latest_called_list.
        assertEquals(listOf("B2 2", "A1 "), (0 until row.childCount).map { (row.getChildAt(it) as ItemLastQueue).let { "${it.tvQueueNumber.text} ${it.tvChannelServices.text}" } })
        // The horizontal layout has no lvLastQueue, so the lookup gives null.
        assertNull(controller.get().findViewById<ListView>(R.id.lvLastQueue))
        controller.destroy()
    }
}
