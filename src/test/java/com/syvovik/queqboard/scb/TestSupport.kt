package com.syvovik.queqboard.scb

import android.app.Activity
import android.os.Looper
import androidx.test.platform.app.InstrumentationRegistry
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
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

/** One queue server stand-in per test JVM; the app's setting points at it before first use. */
object StandIn {
    val server: QueueServer by lazy {
        actAsAndroidVm()
        QueueServer("stubs/stations.json").also {
            it.start(0)
            System.setProperty("queqboard.server", it.baseUrl())
        }
    }
}

/**
 * Ends what a test started, as Android does when the app closes: pauses, stops and destroys every
 * activity the test built that is still alive, login screens included, so that their timers stop
 * (left alive, a login screen's reconnect check logs in again every 5 s over the station of a later
 * test), then closes the calls and sockets still open on the shared client: a board's socket closes
 * only a second after the pause (Scarlet's lifecycle debounce), or not at all if the pause comes
 * while it reconnects (Scarlet 0.1.12 passes over lifecycle changes while connecting).
 */
fun endActivities() {
    val monitor = ActivityLifecycleMonitorRegistry.getInstance()
    val instrumentation = InstrumentationRegistry.getInstrumentation()
    val alive = listOf(Stage.RESUMED, Stage.PAUSED, Stage.STARTED, Stage.RESTARTED, Stage.STOPPED, Stage.CREATED)
    for ((stage, activity) in alive.flatMap { stage -> monitor.getActivitiesInStage(stage).map { stage to it } }) {
        if (stage == Stage.RESUMED) instrumentation.callActivityOnPause(activity)
        if (stage != Stage.STOPPED && stage != Stage.CREATED) instrumentation.callActivityOnStop(activity)
        instrumentation.callActivityOnDestroy(activity)
    }
    okHttpClient.dispatcher().cancelAll()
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
