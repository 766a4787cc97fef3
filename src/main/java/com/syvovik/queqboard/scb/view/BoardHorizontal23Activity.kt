/*
 * Drives a landscape queue board that shows up to six called queues and announces each new call by
 * sound. onCreate inflates the layout and styles the rows and headers from Parameter settings. It
 * then binds to SocketViewModel, whose status stream drives everything after: connection states
 * recolor vStatus, CLR blanks the board, and queue statuses copy the view model's list into
 * mCallQueueList and redraw the six rows. EVENT statuses also push the announced Queue into
 * callQueueList, which playSound drains one entry at a time through a single ExoPlayer that is
 * passed to each Sound and released in onDestroy.
 */
package com.syvovik.queqboard.scb.view

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.exoplayer2.SimpleExoPlayer
import com.syvovik.queqboard.scb.R
import com.syvovik.queqboard.scb.model.Queue
import com.syvovik.queqboard.scb.utility.Parameter
import com.syvovik.queqboard.scb.utility.Sound
import com.syvovik.queqboard.scb.view.dialog.DialogLanguageFragment
import com.syvovik.queqboard.scb.view.item.ItemQueueHoz23
import com.syvovik.queqboard.scb.view.item.ItemQueueLandscapeHeader
import com.syvovik.queqboard.scb.viewmodel.SocketViewModel
import kotlinx.android.synthetic.main.activity_board_horizontal23.*
import java.util.LinkedList

class BoardHorizontal23Activity : BaseActivity(), DialogLanguageFragment.LanguageChangeListener {

    private lateinit var player: SimpleExoPlayer
    private var sound: Sound? = null
    private lateinit var viewModel: SocketViewModel
    /**
     * Latest announcement, replaced from viewModel.queueAnnounce on each non-control status; it
     * may become null, and then an EVENT plays nothing.
     */
    private var mAnnounce: Queue? = Queue()
    /**
     * FIFO of announcements waiting for playSound, separate from mCallQueueList, which holds what
     * the rows display.
     */
    private val callQueueList = LinkedList<Queue>()
    private val tag = this::class.java.simpleName

    /**
     * Resolved on first use through the synthetic layout bindings, so neither array may be touched
     * before setContentView in onCreate.
     */
    private val mQueueViewsHeader by lazy {
        arrayOf(
                header1,
                header2
        )
    }

    private val mQueueViews by lazy {
        arrayOf(
                itemQueue1,
                itemQueue2,
                itemQueue3,
                itemQueue4,
                itemQueue5,
                itemQueue6
        )
    }

    /**
     * Row-zero background tinted with Parameter.colorCurrentBg using SRC_ATOP, which paints the
     * color only over the drawable's opaque pixels; if the color string does not parse, the
     * untinted drawable is kept and the error is only logged.
     */
    private val mCallingBgDrawable by lazy {
        ContextCompat.getDrawable(applicationContext, R.drawable.bg_current_queue_item)?.also { drawable ->
            try {
                val bgColor = Color.parseColor(Parameter.colorCurrentBg)
                drawable.setColorFilter(PorterDuffColorFilter(bgColor, PorterDuff.Mode.SRC_ATOP))
            } catch (e: Exception) {
                e.also {
                    Log.e(tag, "error on getting calling bg drawable: ${e.message}")
                }
            }
        }
    }

    /**
     * Same as the calling background but tinted with Parameter.colorOtherBg; used at start and for
     * rows left without a queue.
     */
    private val mNormalBgDrawable by lazy {
        ContextCompat.getDrawable(applicationContext, R.drawable.bg_normal_queue_item)?.also { drawable ->
            try {
                val bgColor = Color.parseColor(Parameter.colorOtherBg)
                drawable.setColorFilter(PorterDuffColorFilter(bgColor, PorterDuff.Mode.SRC_ATOP))
            } catch (e: Exception) {
                e.also {
                    Log.e(tag, "error on getting normal bg drawable: ${e.message}")
                }
            }
        }
    }

    /**
     * Text color from Parameter.colorText, falling back to white when the string does not parse.
     */
    private val mColorText by lazy {
        try {
            Color.parseColor(Parameter.colorText)
        } catch (e: Exception) {
            e.also {
                Log.e(tag, "error on getting color text: ${e.message}")
            }
            Color.WHITE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_board_horizontal23)
        player = SimpleExoPlayer.Builder(this).build()
        // Color and style setup must follow setContentView because the lazy view arrays read the
        // inflated layout.
        initViewColor()
        initItemStyle()
        initRoomType()
        initStationName()
        initAppVersion(appVersion)
        initHospitalImage(tag, imvHospitalLogo)
        initTextSize()
        initLogOutButton(qqlogo)

        //hide logo
        if (Parameter.queqLogo != "show") {
            // Any value other than "show" replaces the logo with a transparent color.
            qqlogo.setImageResource(android.R.color.transparent)
        }
        // Once per board, before its first resume: the socket's application lifecycle opens on an
        // activity resume it sees, and the socket then follows pause and resume by itself.
        initSocket()
        viewModel.pingSocket()
    }

    /**
     * Called by DialogLanguageFragment; only the header labels are redrawn, and the rows keep
     * their content.
     */
    override fun onLanguageChange() {
        initRoomType()
    }

    /**
     * Converts dp to pixels by screen density, e.g. 72 at density 2.0 gives 144f.
     */
    private fun Int.toPixel(): Float {
        return this * resources.displayMetrics.density
    }

    private fun initItemStyle() {
        // The flag is compared as a string, so only the exact text "false" hides the room or lane
        // column.
        if (Parameter.showRoomNo == "false") {
            mQueueViews.forEach {
                // Centers the queue number in its FrameLayout and drops its left margin so it
                // fills the space the hidden room column leaves.
                it.findViewById<TextView>(R.id.tvQueueNumber23).apply {
                    (layoutParams as FrameLayout.LayoutParams).apply {
                        gravity = Gravity.CENTER
                        leftMargin = 0
                    }
                }
                it.findViewById<TextView>(R.id.tvRoomOrLaneNumber).visibility = View.GONE

            }
            // The first header keeps its view but loses the room label; every other header is
            // hidden entirely.
            mQueueViewsHeader.forEachIndexed { index, item ->
                if (index == 0) {
                    item.findViewById<TextView>(R.id.tvRoomOrLaneNumberHeader).visibility = View.GONE
                    return@forEachIndexed
                }

                item.visibility = View.GONE

            }
        }
    }

    private fun initTextSize() {
        Log.d(tag, "fontSize : ${Parameter.fontSize}")
        mQueueViews.forEach {
            // Sizes in dp: S 72, M 96, L 112, XL 120; any other value falls back to the M size of
            // 96.
            when {
                Parameter.fontSize == "S" -> {
                    it.findViewById<TextView>(R.id.tvQueueNumber23).setTextSize(TypedValue.COMPLEX_UNIT_PX, 72.toPixel())
                    it.findViewById<TextView>(R.id.tvRoomOrLaneNumber).setTextSize(TypedValue.COMPLEX_UNIT_PX, 72.toPixel())
                }
                Parameter.fontSize == "M" -> {
                    it.findViewById<TextView>(R.id.tvQueueNumber23).setTextSize(TypedValue.COMPLEX_UNIT_PX, 96.toPixel())
                    it.findViewById<TextView>(R.id.tvRoomOrLaneNumber).setTextSize(TypedValue.COMPLEX_UNIT_PX, 96.toPixel())
                }
                Parameter.fontSize == "L" -> {
                    it.findViewById<TextView>(R.id.tvQueueNumber23).setTextSize(TypedValue.COMPLEX_UNIT_PX, 112.toPixel())
                    it.findViewById<TextView>(R.id.tvRoomOrLaneNumber).setTextSize(TypedValue.COMPLEX_UNIT_PX, 112.toPixel())
                }
                Parameter.fontSize == "XL" -> {
                    it.findViewById<TextView>(R.id.tvQueueNumber23).setTextSize(TypedValue.COMPLEX_UNIT_PX, 120.toPixel())
                    it.findViewById<TextView>(R.id.tvRoomOrLaneNumber).setTextSize(TypedValue.COMPLEX_UNIT_PX, 120.toPixel())
                }
                else -> {
                    it.findViewById<TextView>(R.id.tvQueueNumber23).setTextSize(TypedValue.COMPLEX_UNIT_PX, 96.toPixel())
                    it.findViewById<TextView>(R.id.tvRoomOrLaneNumber).setTextSize(TypedValue.COMPLEX_UNIT_PX, 96.toPixel())
                }
            }
        }
    }

    private fun initRoomType() {
        mQueueViewsHeader.forEach {
            it.setRoomTypeLabel()
        }
    }

    private fun initViewColor() {
        mQueueViews.forEach {
            (it.getChildAt(0)).background = mNormalBgDrawable
            it.setTextColor(mColorText)
        }
    }

    private fun initStationName() {
        tvDepartment.apply {
            // A non-blank boardTitle overrides the station name; either one is trimmed.
            text = if (Parameter.boardTitle.isNotBlank()) {
                Parameter.boardTitle.trim()
            } else {
                Parameter.stationName.trim()
            }
            // A TextView only runs a marquee while selected, so this starts scrolling when the
            // layout uses marquee ellipsizing.
            isSelected = true
        }
    }

    private fun initSocket() {
        viewModel = ViewModelProviders.of(this).get(SocketViewModel::class.java)
        // Each status is a pair whose first element picks the branch and whose second is a code;
        // the observer is tied to this activity's lifecycle.
        viewModel.connectWebSocket(this).observe(this, Observer { status ->
            when (status.first) {
                "Connected" -> {
                    vStatus?.setBackgroundColor(Color.GREEN)
                }
                "ERROR" -> {
                    vStatus?.setBackgroundColor(Color.RED)
                    // Only this one code restarts the app; other errors just turn the indicator
                    // red.
                    if (status.second == 69) {
                        restartApplication()
                    }
                }
                "CLR" -> {
                    // CLR empties the displayed list before redrawing, so updateItemType takes its
                    // empty branch and blanks all six rows; updateClearQueue then gets the code
                    // from the pair.
                    runOnUiThread {
                        mCallQueueList.clear()
                        updateItemType(mCallQueueList)
                        updateClearQueue(status.second)
                    }
                }
                else -> {
                    vStatus?.setBackgroundColor(Color.GREEN)
                    // Any other status is treated as queue data: both values are read fresh from
                    // the view model, and a null list becomes empty.
                    mAnnounce = viewModel.queueAnnounce.value
                    mCallQueueList = viewModel.queueList.value ?: arrayListOf()
                    showQueue(status.first)
                }
            }
        })
    }

    /**
     * The list the rows display; the observer replaces it as a whole rather than editing it.
     */
    internal var mCallQueueList = arrayListOf<Queue>()
    internal fun showQueue(statusType: String) {
        // Statuses outside these four still replace mCallQueueList but leave the rows untouched
        // until a later redraw.
        if (statusType == "INIT" || statusType == "EVENT" || statusType == "FIN" || statusType == "MVO") {
            updateLayout()
        }
        if (statusType == "EVENT") {
            // Only EVENT announces, and only when an announcement is present; INIT, FIN and MVO
            // just redraw.
            mAnnounce?.let {
                callQueueList.offer(it)
                playSound()
            }
        }
    }

    private fun updateLayout() {
        // An empty list skips the redraw, so the rows keep their old content; only CLR blanks
        // them.
        if (mCallQueueList.size > 0) {
            updateItemType(mCallQueueList)
        }
    }

    internal fun updateItemType(mCallQueueList: ArrayList<Queue>?) {
        try {
            if (mCallQueueList != null && mCallQueueList.size > 0) {
                // Maps list positions onto the six fixed rows, e.g. a list of 3 fills rows 0 to 2
                // and blanks rows 3 to 5; entries past the sixth are not shown.
                for (i in mQueueViews.indices) {
                    if (i < mCallQueueList.size) {
                        val isFirstItem = (i == 0)
                        // Only row 0 is marked as the current call and gets the calling
                        // background; other filled rows are passed a null background.
                        val bg = if (i == 0) {
                            mCallingBgDrawable
                        } else {
                            null
                        }
                        mQueueViews[i].setContent(isFirstItem, mCallQueueList[i], bg)
                    } else {
                        mQueueViews[i].setContent(false,null, mNormalBgDrawable)
                    }
                }
            } else {
                mQueueViews.forEach {
                    it.setContent(false, null, mNormalBgDrawable)
                }
            }
        } catch (ex: Exception) {
            // Any failure while binding rows is printed and swallowed, which can leave the rows
            // partly updated.
            ex.printStackTrace()
        }
    }

    /**
     * Plays queued announcements one at a time. A non-null sound means one is playing, so a new
     * call only waits in callQueueList. When the finish listener reports, sound is cleared
     * and this runs again to play the next queued entry.
     */
    private fun playSound() {
        if (callQueueList.size > 0) {
            if (sound == null) {
                sound = Sound(this, callQueueList.poll(), player)
                sound?.setOnFinishListener {
                    sound = null
                    this@BoardHorizontal23Activity.playSound()
                }
                sound?.playSound()
            }
        }
    }

    override fun onDestroy() {
        // Releases the player built in onCreate, the one each Sound was given.
        player.release()
        super.onDestroy()
    }
}
