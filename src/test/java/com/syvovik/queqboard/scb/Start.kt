package com.syvovik.queqboard.scb

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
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
 * the end). Example: `tools/run.sh com.syvovik.queqboard.scb.Start LoginActivity username=test_ver
 * password=1234 stationCode=9001 click:loginButton wait:5`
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

    @Test
    fun start() {
        actAsAndroidVm()
        // The host's audio: every raw clip is known to it and short (otherwise MediaPlayer.create gives null).
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10, 0) }
        RuntimeEnvironment.setQualifiers(System.getProperty("start.qualifiers", "w1280dp-h720dp-land"))
        // A board's running text restarts its animation when it ends, and the host's choreographer would draw
        // its frames without end inside one idle; frames come as the looper's clock advances (waitFor).
        ShadowChoreographer.setPaused(true)
        val args = System.getProperty("start.args", "").split("\u0000").filter { it.isNotEmpty() }.toMutableList()
        val app = RuntimeEnvironment.getApplication()
        val launch = if (args.isNotEmpty() && !args[0].contains('=') && !args[0].contains(':')) {
            val name = args.removeAt(0)
            val className = if (name.contains('.')) name else "${app.packageName}.view.$name"
            Intent().setClassName(app, className)
        } else {
            app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        }
        open(launch)
        for (action in args) {
            when {
                action.startsWith("wait:") -> waitFor(action.substringAfter(':').toDouble())
                action.startsWith("click:") -> view(action.substringAfter(':')).performClick()
                action.startsWith("longclick:") -> view(action.substringAfter(':')).performLongClick()
                action.contains('=') -> (view(action.substringBefore('=')) as TextView).text = action.substringAfter('=')
                else -> error("unknown action $action")
            }
            waitFor(0.3)
        }
        waitFor(3.0)
        show()
    }

    private fun open(intent: Intent) {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        current = Robolectric.buildActivity(type, intent).setup().get()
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
