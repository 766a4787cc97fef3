/*
 * Runs a room board that shows the called queue number and up to four missed queue numbers,
 * coloured from Parameter values, and plays a sound for each called queue. onCreate builds the
 * views and the ExoPlayer and then subscribes to SocketViewModel. Each socket pair is routed by
 * its first element: "Connected" and "ERROR" set the status colour, "CLR" empties the board, and
 * any other status copies queueList and queueAnnounce from the view model into fields before
 * showQueue redraws. An "EVENT" also queues the announcement, blinks the current number and drains
 * the sound queue one Sound at a time. onDestroy stops the blink and releases the player.
 */
package com.syvovik.queqboard.scb.view

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.exoplayer2.SimpleExoPlayer
import com.syvovik.queqboard.scb.R
import com.syvovik.queqboard.scb.model.Queue
import com.syvovik.queqboard.scb.utility.Language
import com.syvovik.queqboard.scb.utility.Parameter
import com.syvovik.queqboard.scb.utility.Sound
import com.syvovik.queqboard.scb.view.dialog.DialogLanguageFragment
import com.syvovik.queqboard.scb.viewmodel.SocketViewModel

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_board_horizontal_room.*

import java.util.LinkedList
import java.util.concurrent.TimeUnit

class BoardHorizontalRoomActivity : BaseActivity(), DialogLanguageFragment.LanguageChangeListener {
    private var sound: Sound? = null
    lateinit var viewModel: SocketViewModel
    private var disposable: Disposable? = null
    private lateinit var player: SimpleExoPlayer
    private val tag = this::class.java.simpleName
    /**
     * Replaced as a whole by each non-control socket message; index 0 goes to tvCurrentQueue and
     * indices 1 to 4 go to tvNextQueue1 to tvNextQueue4.
     */
    var mCallQueueList = ArrayList<Queue>()
    var mAnnounce: Queue? = Queue()
    /**
     * Announcements waiting for sound in arrival order; an announcement that arrives while another
     * is playing waits here until the chain in playSound reaches it.
     */
    private val callQueueList = LinkedList<Queue>()
    /**
     * Array order matches list index in updateItemType; the lazy lookup runs on first access,
     * which comes after setContentView.
     */
    private val mQueueViews by lazy {
        arrayOf<TextView>(findViewById(R.id.tvCurrentQueue)
                , findViewById(R.id.tvNextQueue1), findViewById(R.id.tvNextQueue2)
                , findViewById(R.id.tvNextQueue3), findViewById(R.id.tvNextQueue4))
    }

    /**
     * Computed once per activity; if Parameter.colorRoomTextCall does not parse, the exception is
     * logged and white is used.
     */
    private val mRoomColorTextCall: Int by lazy {
        var attributeTextColor: Int = ContextCompat.getColor(this, android.R.color.white)
        try {
            attributeTextColor = Color.parseColor(Parameter.colorRoomTextCall)
        } catch (e: Exception) {
            Log.e(tag, "error on getting color text: ${e.message}")
        }
        return@lazy attributeTextColor
    }

    /**
     * SRC_ATOP paints the configured colour only over the drawable's own opaque pixels, so its
     * rounded shape is kept; if parsing fails, the drawable keeps its resource colours.
     */
    private val mRoomCallingBgDrawable: Drawable? by lazy {
        val drawable: Drawable? = ContextCompat.getDrawable(applicationContext, R.drawable.bg_rounded30_close_queue)
        drawable?.let {
            try {
                it.colorFilter = PorterDuffColorFilter(Color.parseColor(Parameter.colorRoomTextCallBg), PorterDuff.Mode.SRC_ATOP)
            } catch (e: Exception) {
                Log.e(tag, "error on getting calling bg drawable: ${e.message}")
            }
        }
        return@lazy drawable
    }

    /**
     * Falls back to blue_dark when Parameter.colorRoomText does not parse.
     */
    private val mRoomColorText: Int by lazy {
        var attributeTextColor = ContextCompat.getColor(this, R.color.blue_dark)
        try {
            attributeTextColor = Color.parseColor(Parameter.colorRoomText)
        } catch (e: Exception) {
            Log.e(tag, "error on getting color text: ${e.message}")
        }
        return@lazy attributeTextColor
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_board_horizontal_room)

        // Built before any socket message can arrive, because playSound hands this same player to
        // every Sound it creates.
        player = SimpleExoPlayer.Builder(this).build()
        initViews()
        initLogOutButton(queqlogo)
        // Any value other than exactly "show" blanks the logo with a transparent image.
        if (Parameter.queqLogo != "show")
            queqlogo.setImageResource(android.R.color.transparent)
        // Once per board, before its first resume: the socket's application lifecycle opens on an
        // activity resume it sees, and the socket then follows pause and resume by itself.
        initSocket()
        viewModel.pingSocket()
    }

    /**
     * Re-applies the two localized titles with the same calls that initViews uses, so a language
     * switch needs no other redraw.
     */
    override fun onLanguageChange() {
        tvNextQueueTitle.text = Language.missedQueue(this)
        tvCurrentRoomNumber.text = Language.callQueue(this)
    }

    /**
     * The first access to the three lazy colour values happens here, so any parse errors are
     * logged during onCreate.
     */
    private fun initViews() {
        tvRoomAndDepartmentName.setTextColor(mRoomColorText)
        tvNextQueueTitle.setTextColor(mRoomColorText)
        tvNextQueue1.setTextColor(mRoomColorText)
        tvNextQueue2.setTextColor(mRoomColorText)
        tvNextQueue3.setTextColor(mRoomColorText)
        tvNextQueue4.setTextColor(mRoomColorText)
        tvCurrentRoomNumber.setTextColor(mRoomColorTextCall)
        tvCurrentQueue.setTextColor(mRoomColorTextCall)
        mRoomCallingBgDrawable?.let {
            layoutCurrentQueue.background = it
        }
        tvNextQueueTitle.text = Language.missedQueue(this)
        tvCurrentRoomNumber.text = Language.callQueue(this)
        initHospitalImage(tag, ivLogoPlace)
        // A non-blank board title takes precedence over the station name, and both are trimmed.
        if (Parameter.boardTitle.isNotBlank())
            tvRoomAndDepartmentName.text = Parameter.boardTitle.trim()
        else
            tvRoomAndDepartmentName.text = Parameter.stationName.trim()

        tvRoomAndDepartmentName.isSelected = true
        initAppVersion(appVersion)

        //uniform text size
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tvNextQueue1, 1, 86, 1, TypedValue.COMPLEX_UNIT_SP)
        // All four missed-queue views auto-size between 1 and 86 sp in 1 sp steps; tvCurrentQueue
        // is not configured here.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tvNextQueue2, 1, 86, 1, TypedValue.COMPLEX_UNIT_SP)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tvNextQueue3, 1, 86, 1, TypedValue.COMPLEX_UNIT_SP)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tvNextQueue4, 1, 86, 1, TypedValue.COMPLEX_UNIT_SP)

    }

    /**
     * The observer runs on the main thread and dispatches on pair.first; pair!! throws if the
     * LiveData emits null.
     */
    private fun initSocket() {
        viewModel = ViewModelProviders.of(this).get(SocketViewModel::class.java)
        viewModel.connectWebSocket(this).observe(this, Observer { pair ->
            when (pair!!.first) {
                "Connected" -> {
                    vStatus?.setBackgroundColor(Color.GREEN)
                }
                "ERROR" -> {
                    vStatus?.setBackgroundColor(Color.RED)
                    pair.second?.let { error ->
                        // error code 69 requires a restart
                        if (error == 69)
                            restartApplication()
                    }
                }
                "CLR" -> {
                    // updateItemType with an empty list blanks all five views; pair.second is then
                    // passed on to updateClearQueue.
                    runOnUiThread {
                        mCallQueueList.clear()
                        updateItemType(mCallQueueList)
                        updateClearQueue(pair.second)
                    }
                }
                else -> {
                    vStatus?.setBackgroundColor(Color.GREEN)
                    // A missing list becomes an empty one, which updateLayout then skips, so the
                    // previous numbers stay on screen.
                    mAnnounce = viewModel.queueAnnounce.value
                    mCallQueueList = viewModel.queueList.value ?: ArrayList()
                    showQueue(pair.first)
                }
            }

        })
    }

    /**
     * INIT, EVENT, FIN and MVO redraw the numbers, and only EVENT also announces. For example,
     * "FIN" redraws silently, while an unknown status only updates the fields without a redraw. A
     * null mAnnounce on EVENT skips the blink and the sound.
     */
    fun showQueue(statusType: String?) {
        if ((statusType == "INIT") || (statusType == "EVENT") || (statusType == "FIN") || (statusType == "MVO"))
            updateLayout()
        if (statusType == "EVENT") {
            mAnnounce?.let {
                callQueueList.offer(it)
                blinkCurrentQueue()
                playSound()
            }
        }
    }

    /**
     * If a blink is still running, it is stopped and the view is forced visible first, so the new
     * run starts from VISIBLE.
     */
    private fun blinkCurrentQueue() {
        disposable?.let {
            if (!it.isDisposed) {
                it.dispose()
                tvCurrentQueue.visibility = View.VISIBLE
            }
        }
        // Eight ticks, one per second after a one-second delay; each tick toggles visibility, so
        // an even number of toggles leaves the number visible when the run ends.
        disposable = Observable.intervalRange(0L, 8, 1000, 1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer {
                            tvCurrentQueue?.apply {
                                when (this.visibility) {
                                    View.VISIBLE -> {
                                        this.visibility = View.INVISIBLE
                                    }
                                    View.INVISIBLE -> {
                                        this.visibility = View.VISIBLE
                                    }
                                }
                            }
                        },
                        Consumer {
                            Log.e(tag, "error on blink text queue:${it.message}")
                        })
    }

    /**
     * An empty list is ignored here, unlike the CLR branch, which clears the views explicitly.
     */
    private fun updateLayout() {
        if (mCallQueueList.size > 0) {
            updateItemType(mCallQueueList)
        }
    }

    /**
     * Each view receives q_no at the same index or a blank. For example, a list of two fills the
     * current view and tvNextQueue1 and blanks the other three. Exceptions are printed and
     * swallowed.
     */
    fun updateItemType(mCallQueueList: ArrayList<Queue>?) {
        try {
            if (mCallQueueList != null && mCallQueueList.size > 0) {
                for (i in mQueueViews.indices) {
                    if (i < mCallQueueList.size) {
                        Log.i("", "updateItemType() returned: " + i + ":" + mCallQueueList[i].q_no)
                        mQueueViews[i].text = mCallQueueList[i].q_no
                    } else
                        mQueueViews[i].text = ""
                }
            } else {
                for ((i, items) in mQueueViews.withIndex()) {
                    mQueueViews[i].text = ""
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Starts an announcement only when none is playing (sound is null) and the queue is not empty;
     * poll removes the head. The finish listener clears sound and calls back here, so the queue
     * drains one item at a time and the chain stops once it is empty.
     */
    private fun playSound() {

        if (callQueueList.size > 0 && sound == null) {
            sound = Sound(this, callQueueList.poll(), player)
            sound?.apply {
                setOnFinishListener(object : Sound.OnFinishListener {
                    override fun onFinish(isFinish: Boolean) {
                        // A failed or interrupted announcement also ends here.
                        sound = null
                        this@BoardHorizontalRoomActivity.playSound()
                    }

                })
            }
            sound?.playSound()

        }
    }

    override fun onDestroy() {
        // Stops a blink that may still be pending so that it does not touch views after
        // destruction, then frees the player shared with Sound.
        disposable?.dispose()
        player.release()
        super.onDestroy()
    }
}
