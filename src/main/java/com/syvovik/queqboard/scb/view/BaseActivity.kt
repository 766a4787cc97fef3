/*
 * Provides a shared base activity for the board screens. It tags Crashlytics reports with the
 * configured user, hospital, station and server, keeps the display awake and full screen, and
 * fills common header views from Parameter values. Timed work runs on RxJava: a repeating interval
 * cycles through the language list, and a one-shot background call posts a clear-queue id to the
 * server chosen by Parameter.serverType. Text effects are chained through animation listeners, so
 * the end of each fade or scroll pass starts the next one. The language interval and anything
 * subclasses add to compositeDisposable are released in onDestroy.
 */
package com.syvovik.queqboard.scb.view

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.request.RequestOptions
import com.alvalix.service.HttpHeader
import com.alvalix.service.HttpRequest
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.jakewharton.processphoenix.ProcessPhoenix
import com.syvovik.queqboard.scb.R
import com.syvovik.queqboard.scb.model.M_Id
import com.syvovik.queqboard.scb.model.M_Return
import com.syvovik.queqboard.scb.utility.GlideApp
import com.syvovik.queqboard.scb.utility.Parameter
import com.syvovik.queqboard.scb.view.dialog.DialogLanguageFragment

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import timber.log.Timber

/**
 * Open so screens can extend it; onCreate runs initCrashlytics, so the custom keys reflect the
 * Parameter values present when each subclass instance is created.
 */
open class BaseActivity : AppCompatActivity() {

    /**
     * Public so subclasses can add their own subscriptions; clear() in onDestroy disposes them
     * while leaving the container reusable.
     */
    val compositeDisposable = CompositeDisposable()
    /**
     * Holds only the language-cycling interval from initMultiLanguage; it stays null when the list
     * has one language or fewer.
     */
    private var disposables: Disposable? = null
    /**
     * Filled by initRunningText from the default display and read when computing the scroll
     * distance.
     */
    private val screenSize = Point()
    /**
     * Index into Parameter.languageList of the language last delivered; it starts at 0, so the
     * first tick moves to index 1.
     */
    private var currentLanguage = 0

    private val firebaseCrashlytics: FirebaseCrashlytics by lazy {
        FirebaseCrashlytics.getInstance()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initCrashlytics()
    }

    /**
     * Starts toClass without a transition animation and finishes this activity so it does not
     * remain on the back stack beneath the new screen.
     */
    fun nextActivity(fromContext: Context, toClass: Class<*>) {
        startActivity(Intent(fromContext, toClass).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION))
        finish()
    }

    /**
     * Kills and relaunches the whole process, so all in-memory state of the app is rebuilt from
     * scratch.
     */
    fun restartApplication() {
        ProcessPhoenix.triggerRebirth(this)
    }

    /**
     * A long press, not a click, opens DialogLanguageFragment; returning true consumes the event
     * so no regular click fires afterwards.
     */
    fun initLogOutButton(view: View) {
        view.setOnLongClickListener {
            val fragmentManager = supportFragmentManager
            val dialog = fragmentManager.findFragmentByTag(DialogLanguageFragment::class.java.simpleName)
            // Any dialog already registered under the same tag is removed first, so repeated long
            // presses do not stack instances.
            if (dialog != null) {
                fragmentManager.beginTransaction().remove(dialog).commit()
            }

            val dialogFragment = DialogLanguageFragment()
            dialogFragment.show(fragmentManager.beginTransaction(), DialogLanguageFragment::class.java.simpleName)
            true
        }
    }

    /**
     * The URL is trimmed before loading; ic_loading shows until the load finishes, and the image
     * is center-cropped to fill the view.
     */
    fun initHospitalImage(tag: String?, view: ImageView) {
        log(tag, "Hospital Image Url : ${Parameter.hospitalImage}")

        GlideApp
                .with(this)
                .load(Parameter.hospitalImage.trim())
                .apply(RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.ic_loading)).into(view)
    }

    fun initAppVersion(view: TextView) {
        Timber.e("initAppVersion : ${Parameter.serverType} ")
        // Shows the version with a server letter, e.g. serverType 1 and versionName 2.3 gives "U
        // 2.3".
        view.text = getAppVersion(Parameter.serverType)
    }

    fun initBoardTitle(tag: String?, view: TextView) {
        log(tag, "Board Title : ${Parameter.boardTitle}")
        view.text = Parameter.boardTitle.trim()
        // If the layout ellipsizes this view with marquee, the title scrolls only while the view
        // is selected.
        view.isSelected = true
    }

    /**
     * A null tag or message is logged as the text "null" because both go through string templates.
     */
    fun log(tag: String?, message: String?) {
        Log.d("$tag", "$message")
    }

    /**
     * Collection is switched on at runtime whatever the manifest default is; the keys are set
     * once, so later changes to Parameter are not reported until the next onCreate.
     */
    fun initCrashlytics() {

        // Change the value of when crashes will be collected
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)

        // Set Custom keys for each app instance
        firebaseCrashlytics.setCustomKey("Username", Parameter.username)
        firebaseCrashlytics.setCustomKey("Parameter", Parameter.parameter)
        firebaseCrashlytics.setCustomKey("Hospital", Parameter.hospitalName)
        firebaseCrashlytics.setCustomKey("Department", Parameter.stationName)
        // Any server type other than 0 or 1 is reported as Production.
        firebaseCrashlytics.setCustomKey("Server", when (Parameter.serverType) {
            0 -> "Sit"
            1 -> "Uat"
            else -> "Production"
        })
    }

    private fun testCrash() {
        try {
            throw RuntimeException("Test Crash Board Center")
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            Timber.e("FirebaseCrashlytics: ${e.message}")
        }
    }

    /**
     * Ticks every multiLanguageInterval seconds on the main thread and passes the next language
     * code to function, wrapping after the last; with three languages the ticks deliver indexes 1,
     * 2, 0, 1 and so on. Nothing is delivered before the first tick.
     */
    fun initMultiLanguage(function: (String) -> Unit) {

        if (Parameter.languageList.size > 1) {
            // cycle through the languages on every tick
            disposables = Observable
                    .interval(Parameter.multiLanguageInterval.toLong(), TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        currentLanguage = if (currentLanguage == Parameter.languageList.lastIndex) 0 else currentLanguage + 1
                        function(Parameter.languageList[currentLanguage])
                    }
        }
    }

    /**
     * Maps serverType to a one-letter prefix using the same 0, 1, other split as the Crashlytics
     * key and the endpoint.
     */
    private fun getAppVersion(server: Int): String? {
        var appVersion = ""
        val version = packageManager.getPackageInfo(packageName, 0).versionName
        try {
            when (server) {
                0 -> {
                    appVersion = "S $version"
                }
                1 -> {
                    appVersion = "U $version"
                }
                else -> {
                    appVersion = "V $version"
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return appVersion
    }

    /**
     * Plays R.anim.fade_in, then at its end hides the view, swaps in message and plays fade_out,
     * whose start makes the view visible again, so the text change happens between the two
     * animations.
     */
    fun TextView.fadeIn(message: String) {
        val animation = AnimationUtils.loadAnimation(context, R.anim.fade_in)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                visibility = View.INVISIBLE
                text = message

                fadeOut()
            }

            override fun onAnimationRepeat(animation: Animation?) {}

        })

        startAnimation(animation)
    }

    private fun TextView.fadeOut() {
        val animation = AnimationUtils.loadAnimation(context, R.anim.fade_out)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation?) {}

            override fun onAnimationRepeat(animation: Animation?) {}

        })
        startAnimation(animation)
    }

    /**
     * Serialises the id as M_Id JSON and sends it on an io thread; the outcome is only logged on
     * the main thread. A null result from the private overload reaches the error handler, because
     * RxJava 2 does not allow null emissions.
     */
    fun updateClearQueue(idClear: Int) {
        Flowable.fromCallable {
            val id = M_Id(idClear)
            val json = Gson().toJson(id)
            updateClearQueue(json)
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { mr -> Log.e("Update Clear Queue", "Return Code : ${mr?.return_code} Return Message : ${mr?.return_message}") },
                        { e -> Log.e("Update Clear Queue", "Error : ${e?.message}") }
                )
    }

    /**
     * Measures the screen, sets the trimmed runningText, then waits for a layout pass before
     * choosing how to animate, because the view's width and height are zero until it has been
     * measured.
     */
    fun initRunningText(textView: TextView) {
        val wm = windowManager
        val display = wm.defaultDisplay
        display.getSize(screenSize)

        textView.text = Parameter.runningText.trim()

        textView.isSelected = true
        val vto = textView.viewTreeObserver
        vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val obs = textView.viewTreeObserver
                // Removed at once so each registration reacts to a single layout pass;
                // addRunningTextWidth triggers a fresh registration.
                obs.removeOnGlobalLayoutListener(this)
                if (isViewLargeOverScreen(textView)) {
                    // the text does not fit inside the textView
                    addRunningTextWidth(textView)

                } else {
                    // the text fits inside the textView
                    val animationEnd = (textView.width.toFloat() + screenSize.x) / 2
                    startRunningText(textView, animationEnd)
                }
            }
        })
    }

    /**
     * Widens the view by 100 px per round and calls initRunningText again, so the width grows in
     * steps over successive layout passes until isViewLargeOverScreen is false; text 730 px wide
     * in a 500 px view needs rounds at 600, 700 and 800.
     */
    private fun addRunningTextWidth(textView: TextView) {
        textView.layoutParams.width = textView.width + 100
        textView.requestLayout()

        initRunningText(textView)
    }

    /**
     * Compares text bounds measured with the view's Paint against the view's current size; it is
     * true if either the height or the width is exceeded.
     */
    private fun isViewLargeOverScreen(textView: TextView): Boolean {
        val textBounds = Rect()
        textView.paint.getTextBounds(textView.text.toString(), 0, textView.text.toString().length, textBounds)

        return textBounds.height() > textView.height || textBounds.width() > textView.width
    }

    private fun startRunningText(textView: TextView, animationLength: Float) {
        val animation = TranslateAnimation(animationLength, -animationLength, 0F, 0F)
        // Base of 22222 ms plus 200 ms per trimmed character, e.g. 40 characters gives 30222 ms,
        // so longer text takes longer rather than moving at a fixed speed.
        animation.duration = (22222 + (Parameter.runningText.trim().length * 200)).toLong()
        animation.interpolator = LinearInterpolator()
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                // Restarts with the same distance, making an endless loop; the text is not
                // measured again.
                startRunningText(textView, animationLength)
            }

            override fun onAnimationStart(animation: Animation?) {
                if (textView.visibility != View.VISIBLE) {
                    textView.visibility = View.VISIBLE
                }
            }

        })
        textView.startAnimation(animation)
    }

    /**
     * Runs on the caller's thread, the io thread when called from the public overload, and sends
     * the user token as a header; it returns null when the request yields null or the JSON cannot
     * be parsed.
     */
    private fun updateClearQueue(json: String): M_Return? {
        var output: M_Return? = null

        val headers = HttpHeader().apply {
            add("X-QueqHospital-UserToken", Parameter.token)
        }

        val jsonString = HttpRequest.httpsQueryFormatJson(getEndpointUpdateClearQueue(), json, headers)

        if (jsonString != null) {
            try {
                output = Gson().fromJson(jsonString, M_Return::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return output
    }

    private fun getEndpointUpdateClearQueue(): String {
        // This uses the same mapping as the Crashlytics "Server" key: 0 is SIT, 1 is UAT, and any
        // other value is production.
        return when (Parameter.serverType) {
            0 -> "https://sit.board-api.example/Hospital20_V2/APIService/UpdateProcess"
            1 -> "https://uat.board-api.example/Hospital20_V2/APIService/UpdateProcess"
            else -> "https://board-api.example/Hospital20_V2/APIService/UpdateProcess"
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Reapplied each time focus returns, because the system clears the immersive flags when
        // the user reveals the bars.
        if (hasFocus) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) // Keep Screen Wake
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN)
        }
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        // Disposed before super.onDestroy so no further language tick calls back into the views of
        // a destroyed activity.
        disposables?.dispose()
        super.onDestroy()
    }
}
