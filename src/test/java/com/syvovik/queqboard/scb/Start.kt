package com.syvovik.queqboard.scb

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess

/**
 * Starts the app in Robolectric as a person would: the Application from the manifest, then the
 * launcher activity (or the one named first), then the actions given, following every activity
 * the app opens. At the end it writes target/screen.png and prints the texts on the screen.
 *
 * Actions: `id=text` types into a view, `click:id`, `longclick:id`, `wait:seconds` (default 3 s at
 * the end), `start:Activity` opens that activity (named as the first argument is). Example:
 * `tools/run.sh com.syvovik.queqboard.scb.Start LoginActivity username=test_ver password=1234
 * stationCode=9001 click:loginButton wait:5`
 */
object Start {
    @JvmStatic
    fun main(args: Array<String>) {
        System.setProperty("start.args", args.joinToString("\u0000"))
        val result = JUnitCore.runClasses(StartScreen::class.java)
        result.failures.forEach { println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartScreen {
    private lateinit var current: Activity
    private var naturalOrientation = Configuration.ORIENTATION_UNDEFINED

    @Test
    fun start() {
        actAsAndroidVm()
        // The host's audio: every raw clip is known to it and short (otherwise MediaPlayer.create gives null).
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10, 0) }
        RuntimeEnvironment.setQualifiers(System.getProperty("start.qualifiers", "w1280dp-h720dp-land"))
        naturalOrientation = RuntimeEnvironment.getApplication().resources.configuration.orientation
        // A board's running text restarts its animation when it ends, and the host's choreographer would draw
        // its frames without end inside one idle; frames come as the looper's clock advances (waitFor).
        ShadowChoreographer.setPaused(true)
        // A paused host gives each frame to the first choreographer made; a board's ExoPlayer makes one on
        // its own thread, so the main thread's is made first, or a board opened first never lays out.
        Choreographer.getInstance()
        val args = System.getProperty("start.args", "").split("\u0000").filter { it.isNotEmpty() }.toMutableList()
        val app = RuntimeEnvironment.getApplication()
        val launch = if (args.isNotEmpty() && !args[0].contains('=') && !args[0].contains(':')) {
            intentFor(args.removeAt(0))
        } else {
            app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        }
        open(launch)
        for (action in args) {
            when {
                action.startsWith("wait:") -> waitFor(action.substringAfter(':').toDouble())
                action.startsWith("click:") -> view(action.substringAfter(':')).performClick()
                action.startsWith("longclick:") -> view(action.substringAfter(':')).performLongClick()
                action.startsWith("start:") -> open(intentFor(action.substringAfter(':')))
                action.contains('=') -> (view(action.substringBefore('=')) as TextView).text = action.substringAfter('=')
                else -> error("unknown action $action")
            }
            waitFor(0.3)
        }
        waitFor(3.0)
        show()
    }

    /** An activity by its class name; a simple name is looked up in the app's view package. */
    private fun intentFor(name: String): Intent {
        val app = RuntimeEnvironment.getApplication()
        return Intent().setClassName(app, if (name.contains('.')) name else "${app.packageName}.view.$name")
    }

    /**
     * Starts the activity, then turns the screen as the activity asks, or back to the screen's own
     * orientation when it asks for none; turning recreates the activity, as Android does.
     */
    private fun open(intent: Intent) {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(type, intent).setup()
        current = controller.get()
        val orientation = when (current.requestedOrientation) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT -> Configuration.ORIENTATION_PORTRAIT
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE -> Configuration.ORIENTATION_LANDSCAPE
            else -> naturalOrientation
        }
        if (orientation != current.resources.configuration.orientation) {
            RuntimeEnvironment.setQualifiers(if (orientation == Configuration.ORIENTATION_PORTRAIT) "+port" else "+land")
            current = controller.configurationChange(RuntimeEnvironment.getApplication().resources.configuration).visible().get()
        }
        println("activity: ${type.simpleName}")
    }

    private fun view(idName: String): View {
        val id = current.resources.getIdentifier(idName, "id", current.packageName)
        return ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById(id)
            ?: current.findViewById(id) ?: error("no view $idName on ${current.javaClass.simpleName}")
    }

    /** Real time passes for the network and timers; the main looper runs what they post, its clock following. */
    private fun waitFor(seconds: Double) {
        val end = System.currentTimeMillis() + (seconds * 1000).toLong()
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            shadowOf(current).peekNextStartedActivity()?.let { next ->
                if (next.component?.packageName == current.packageName) {
                    shadowOf(current).nextStartedActivity
                    open(next)
                }
            }
            Thread.sleep(50)
        } while (System.currentTimeMillis() < end)
    }

    private fun show() {
        val root = current.window.decorView
        root.measure(
            View.MeasureSpec.makeMeasureSpec(root.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(root.height, View.MeasureSpec.EXACTLY)
        )
        root.layout(0, 0, root.width, root.height)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(System.getProperty("start.png", "target/screen.png"))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${file.path} (${root.width}x${root.height})")
        println("texts on ${current.javaClass.simpleName}:")
        printTexts(root)
        ShadowDialog.getLatestDialog()?.takeIf(Dialog::isShowing)?.let {
            println("dialog:")
            printTexts(it.window!!.decorView)
        }
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView) {
            val name = runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault("-")
            val hint = if (view is EditText && view.text.isEmpty()) " (hint: ${view.hint})" else ""
            if (view.text.isNotEmpty() || hint.isNotEmpty()) println("  $name: ${view.text}$hint")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
