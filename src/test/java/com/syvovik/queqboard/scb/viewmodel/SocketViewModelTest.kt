/*
 * Tests SocketViewModel against the queue events that StandIn.server sends for station 9001. It
 * checks which queue numbers reach queueList under the room and call-limit settings and how a call
 * just after the initial list is merged. It also checks when a clear is reported, that pings stop
 * once the view model is cleared, and the code a refused socket gives. connect() ties the socket
 * LiveData to a plain Activity and records every emitted Pair in events, while shown() reads the
 * q_no values of queueList. Most tests log in first with logIn, then drive the server and wait
 * with idleFor for the matching announce or event.
 */
package com.syvovik.queqboard.scb.viewmodel

import android.app.Activity
import android.os.Looper
import android.util.Pair
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.syvovik.queqboard.scb.StandIn
import com.syvovik.queqboard.scb.endActivities
import com.syvovik.queqboard.scb.idleFor
import com.syvovik.queqboard.scb.utility.Parameter
import com.syvovik.queqboard.scb.view.logIn
import com.syvovik.queqboard.scb.view.sent
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import timber.log.Timber
import java.util.TimeZone
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SocketViewModelTest {
    /**
     * A getter, so each use reads StandIn.server afresh instead of keeping a value from when the
     * test instance was built.
     */
    private val server get() = StandIn.server
    private val viewModel = SocketViewModel()
    /**
     * android.util.Pair as the LiveData emits it: first is the event name, second an int such as a
     * clear id or the error code.
     */
    private val events = mutableListOf<Pair<String, Int>>()

    /** Connects as a board does: built while its activity is created, opened on its resume. */
    private fun connect() {
        val host = Robolectric.buildActivity(Activity::class.java).create()
        // observeForever keeps the LiveData active without a lifecycle owner, so events keep being
        // recorded whatever state the host activity is in.
        viewModel.connectWebSocket(host.get()).observeForever { events += it }
        host.start().resume()
    }

    private fun shown() = viewModel.queueList.value?.map { it.q_no }

    @After
    fun end() = endActivities()

    @Test
    fun onlyRoomCallLimitAndRemovals() {
        logIn()
        // Calls in room 13 (R3, R0) never show. R1 is sent before connecting and comes in the
        // initial list, and finishing R2 (FIN) and then moving R1 (MVO) each take a number off the
        // list.
        Parameter.showOnlyRoom = "11/12"
        Parameter.callLimit = "2/60"
        server.clear("9001")
        server.call("9001", "R3", 13)
        val r1 = sent(server.call("9001", "R1", 11))
        connect()
        idleFor(10.0) { shown() != null }
        assertEquals(listOf("R1"), shown())

        server.call("9001", "R0", 13)
        val r2 = sent(server.call("9001", "R2", 12))
        server.call("9001", "R4", 11)
        server.call("9001", "R5", 12)
        server.finish("9001", r2.q_id)
        idleFor(5.0) { viewModel.queueAnnounce.value?.event_type == "FIN" }
        assertEquals(listOf("R4", "R1"), shown())
        server.move("9001", r1.q_id)
        idleFor(5.0) { viewModel.queueAnnounce.value?.event_type == "MVO" }
        assertEquals(listOf("R4"), shown())
    }

    @Test
    fun callRightAfterTheInitialListIsAddedToIt() {
        logIn()
        server.clear("9001")
        server.call("9001", "R1", 11)
        connect()
        // The main looper stays still until both the initial list and the call wait on it.
        val end = System.currentTimeMillis() + 10_000
        // Polls the real clock for up to 10 s until the server has a socket open for 9001, so R2
        // is sent only after the socket is up.
        while (server.openSockets("9001") == 0 && System.currentTimeMillis() < end) Thread.sleep(20)
        server.call("9001", "R2", 11)
        // The sleep lets both the initial list and the R2 event queue on the main looper before
        // idleFor runs them.
        Thread.sleep(1000)
        idleFor(5.0) { events.any { it.first == "EVENT" } }
        // The newest call is listed first; Connected is filtered out because only INIT followed by
        // EVENT matters here.
        assertEquals(listOf("R2", "R1"), shown())
        assertEquals(listOf("INIT", "EVENT"), events.map { it.first }.filter { it != "Connected" })
    }

    @Test
    fun pingsEndWhenTheViewModelIsCleared() {
        val clock = TestScheduler()
        // The TestScheduler takes the place of the computation and io schedulers, so the ping
        // interval moves only with advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        RxJavaPlugins.setIoSchedulerHandler { clock }
        var pings = 0
        // Counts log messages equal to Ping Socket, so each ping is seen through Timber.
        val tree = object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { if (message == "Ping Socket") pings++ }
        }
        Timber.plant(tree)
        try {
            val store = ViewModelStore()
            ViewModelProvider(store, ViewModelProvider.NewInstanceFactory()).get(SocketViewModel::class.java).pingSocket()
            // Ten seconds yield exactly one ping. store.clear() calls onCleared, and the 30 s
            // after it add none.
            clock.advanceTimeBy(10, TimeUnit.SECONDS)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(1, pings)
            store.clear()
            clock.advanceTimeBy(30, TimeUnit.SECONDS)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(1, pings)
        } finally {
            Timber.uproot(tree)
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun clearIsSignalledOnceItsTimeHasCome() {
        logIn()
        connect()
        idleFor(10.0) { shown() != null }
        val zone = TimeZone.getDefault()
        try {
            // The stand-in stamps its local time; read 24 h further west, that time is still to come.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+12"))
            val early = sent(server.clear("9001"))
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-12"))
            // The early clear still reaches queueAnnounce, but the check below expects only the id
            // of the clear sent in the real time zone among the CLR events.
            idleFor(5.0) { viewModel.queueAnnounce.value?.id == early.id }
        } finally {
            TimeZone.setDefault(zone)
        }
        val due = sent(server.clear("9001"))
        idleFor(5.0) { events.any { it.first == "CLR" } }
        assertEquals(listOf(due.id), events.filter { it.first == "CLR" }.map { it.second })
    }

    @Test
    fun refusedSocketGivesTheRestartCode() {
        // A socket link with a user_token the server refuses; the view model then emits ERROR with
        // code 69.
        Parameter.zoneLinksSocket = server.baseUrl().replace("http", "ws") + "/socket?station_code=9001&user_token=stale"
        connect()
        idleFor(10.0) { events.any { it.first == "ERROR" } }
        assertEquals(Pair("ERROR", 69), events.first { it.first == "ERROR" })
    }
}
