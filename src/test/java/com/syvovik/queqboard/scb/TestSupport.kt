package com.syvovik.queqboard.scb

import android.app.Activity
import android.os.Looper
import com.syvovik.queqboard.scb.utility.okHttpClient
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.QueueServer
import java.time.Duration

/**
 * Robolectric plays Android here. Retrofit picks its Android platform (callbacks on the main
 * thread) by the VM's name, so the host names itself as Android's VM does.
 */
fun actAsAndroidVm() {
    System.setProperty("java.vm.name", "Dalvik")
}

/**
 * One queue server stand-in per test JVM; the app's setting points at it before first use. OkHttp 3
 * holds a dispatcher slot per open WebSocket, and boards of earlier tests keep theirs open, so the
 * shared client may hold more calls to this one host than an app's 5 (and 64 in all).
 */
object StandIn {
    val server: QueueServer by lazy {
        actAsAndroidVm()
        QueueServer("stubs/stations.json").also {
            it.start(0)
            System.setProperty("queqboard.server", it.baseUrl())
            okHttpClient.dispatcher().maxRequests = 1024
            okHttpClient.dispatcher().maxRequestsPerHost = 1024
        }
    }
}

/**
 * Lets real time pass for the network and timers while the main looper runs what they post. With
 * [clock] the looper's clock follows in 20 ms steps, so players play and delayed work comes due.
 */
fun idleFor(seconds: Double, clock: Boolean = false, until: () -> Boolean = { false }) {
    val end = System.currentTimeMillis() + (seconds * 1000).toLong()
    do {
        if (clock) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) else shadowOf(Looper.getMainLooper()).idle()
        if (until()) return
        Thread.sleep(20)
    } while (System.currentTimeMillis() < end)
}

/** Starts the [type] activity that [from] started, as Android would (skipping e.g. permission requests). */
fun <T : Activity> startedBy(from: Activity, type: Class<T>): T {
    val intent = generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component?.className == type.name }
    return Robolectric.buildActivity(type, requireNotNull(intent) { "${type.simpleName} not started" }).setup().get()
}
