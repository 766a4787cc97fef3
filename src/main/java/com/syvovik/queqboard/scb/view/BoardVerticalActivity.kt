/*
 * Shows a portrait board of up to eight called queues and plays their announcements, driven by a
 * socket view model. onCreate builds and styles the layout, then opens the socket and pings it.
 * Each socket status is handled in the observer: the connection states recolor the indicator, CLR
 * empties the list, and the rest copy the view model's list and announcement before showQueue
 * redraws. updateItemType maps list entries onto the eight slots, with the first one highlighted.
 * EVENT statuses queue the announcement, and playSound plays queued announcements one after
 * another through the single player, which onDestroy releases.
 */
package com.syvovik.queqboard.scb.view

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.Pair
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.exoplayer2.SimpleExoPlayer
import com.syvovik.queqboard.scb.R
import com.syvovik.queqboard.scb.model.Queue
import com.syvovik.queqboard.scb.utility.Language
import com.syvovik.queqboard.scb.utility.Parameter
import com.syvovik.queqboard.scb.utility.Sound
import com.syvovik.queqboard.scb.view.dialog.DialogLanguageFragment
import com.syvovik.queqboard.scb.view.item.ItemQueue
import com.syvovik.queqboard.scb.viewmodel.SocketViewModel

import java.util.LinkedList

@Suppress("SpellCheckingInspection")
class BoardVerticalActivity : BaseActivity(), DialogLanguageFragment.LanguageChangeListener {

    /**
     * Used in log messages and passed to initHospitalImage.
     */
    private val tag = this::class.java.simpleName

    /**
     * Assigned only in initSocket, so pingSocket in onCreate must run after it or the lateinit
     * access throws.
     */
    private lateinit var viewModel: SocketViewModel
    /**
     * Non-null while an announcement is playing; playSound treats null as idle.
     */
    private var sound: Sound? = null
    /**
     * One player built in onCreate, handed to every Sound and released in onDestroy.
     */
    private lateinit var player: SimpleExoPlayer
    /**
     * Replaced by the view model's list on each status the observer passes to showQueue, and
     * cleared on CLR.
     */
    var mCallQueueList = ArrayList<Queue>()
    /**
     * Kept as it is when the view model has no announcement value.
     */
    var mAnnounce = Queue()
    /**
     * Announcements waiting to play, first in first out: offer adds at the tail and poll takes
     * from the head.
     */
    private val callQueueList = LinkedList<Queue>()

    /**
     * Lazy so that findViewById runs after setContentView. Index 0 shows the current call, and
     * list entries past the eighth have no slot.
     */
    private val lastQueueViews: Array<ItemQueue> by lazy {
        arrayOf(findViewById(R.id.itemLast1),
            findViewById(R.id.itemLast2),
            findViewById(R.id.itemLast3),
            findViewById(R.id.itemLast4),
            findViewById(R.id.itemLast5),
            findViewById(R.id.itemLast6),
            findViewById(R.id.itemLast7),
            findViewById(R.id.itemLast8)
        )
    }

    /**
     * If parsing colorCurrentBg throws, the drawable is still returned, only without the tint.
     */
    private val mCallingBgDrawable: Drawable? by lazy {
        ContextCompat.getDrawable(applicationContext, R.drawable.bg_current_queue_item)?.apply {
            try {
                val callingBgColor = Color.parseColor(Parameter.colorCurrentBg)
                this.colorFilter =
                    PorterDuffColorFilter(callingBgColor, PorterDuff.Mode.SRC_ATOP)
            } catch (e: Exception) {
                Log.e(tag, "error on getting calling bg drawable: ${e.message}")
            }
        }
    }

    /**
     * The same Drawable object is assigned as background to every normal slot; an unparseable
     * colorOtherBg leaves it untinted.
     */
    private val mNormalBgDrawable: Drawable? by lazy {
        ContextCompat.getDrawable(applicationContext, R.drawable.bg_normal_queue_item)?.apply {
            try {
                val normalBgColor = Color.parseColor(Parameter.colorOtherBg)
                this.colorFilter =
                    PorterDuffColorFilter(normalBgColor, PorterDuff.Mode.SRC_ATOP)
            } catch (e: Exception) {
                Log.e(tag, "error on getting normal bg drawable: ${e.message}")
            }
        }
    }

    /**
     * Falls back to white when colorText cannot be parsed.
     */
    private val mColorText: Int by lazy {
        return@lazy try {
            Color.parseColor(Parameter.colorText)
        } catch (e: Exception) {
            Log.e(tag, "error on getting color text: ${e.message}")
            Color.WHITE

        }
    }

    // On these devices the root layout is rotated in place instead of changing the orientation
    private fun rotateScreen() {
        if (Build.MODEL.contains("A5X") || Build.MODEL.contains("TX9") || Build.MODEL.contains("MK902")) {
            val rootTest = findViewById<ConstraintLayout>(R.id.rootTest)
            rootTest.rotation = 270f
            // The box is 720dp wide and 1280dp tall and turns about its centre, so after rotation
            // it spans x -280..1000 and y 280..1000; the +280 start and -280 top margins move it
            // to 0..1280 by 0..720.
            rootTest.layoutParams = LinearLayout.LayoutParams(rootTest.layoutParams).apply {
                marginStart = dpTopx(this@BoardVerticalActivity, 280f)
                topMargin = dpTopx(this@BoardVerticalActivity, -280f)
                height = dpTopx(this@BoardVerticalActivity, 1280f)
                width = dpTopx(this@BoardVerticalActivity, 720f)
            }
        } else {
            // On all other models the system is asked for portrait instead.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * Converts with the display density and truncates toward zero, e.g. at density 2, -280dp gives
     * -560px.
     */
    private fun dpTopx(context: Context, dp: Float): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            context.resources.displayMetrics
        ).toInt()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_board_vertical)
        // Built before the socket starts, so playSound can use it as soon as an EVENT arrives.
        player = SimpleExoPlayer.Builder(this).build()
        rotateScreen()
        initViewColor()
        initItemStyle()
        initStationName()
        initAppVersion(findViewById(R.id.appVersion))
        initTextSize()
        initLogOutButton(findViewById(R.id.ivLogoQueq))
        initHospitalImage(tag, findViewById(R.id.ivLogoPlace))
        // Any value other than "show" blanks the image; the view itself stays in the layout.
        if (Parameter.queqLogo != "show")
            findViewById<ImageView>(R.id.ivLogoQueq).setImageResource(
                android.R.color.transparent
            )
        // Once per board, before its first resume: the socket's application lifecycle opens on an
        // activity resume it sees, and the socket then follows pause and resume by itself.
        initSocket()
        viewModel.pingSocket()
    }

    /**
     * Re-reads the two column titles after the language dialog changes the language, matching the
     * first lines of initItemStyle.
     */
    override fun onLanguageChange() {
        findViewById<TextView>(R.id.tvQueueRoomTitle).text = Language.roomType(this)
        findViewById<TextView>(R.id.tvQueueNumberTitle).text = Language.queueNumber(this)
    }

    private fun initItemStyle() {
        findViewById<TextView>(R.id.tvQueueRoomTitle).text = Language.roomType(this)
        findViewById<TextView>(R.id.tvQueueNumberTitle).text = Language.queueNumber(this)

        // Only the exact string "false" hides room numbers; any other value keeps them.
        if (Parameter.showRoomNo == "false") {
            // In every slot the queue number is centred in its RelativeLayout and the room number
            // is removed from layout.
            for (item in lastQueueViews) {
                (item.findViewById<TextView>(R.id.tvQueueNumber).layoutParams as RelativeLayout.LayoutParams).addRule(
                    RelativeLayout.CENTER_IN_PARENT
                )
                item.findViewById<TextView>(R.id.tvRoomNumber).visibility = View.GONE
            }
            findViewById<TextView>(R.id.tvQueueRoomTitle).visibility = View.GONE
            val constraintSet = ConstraintSet()
            constraintSet.clone(findViewById<ConstraintLayout>(R.id.tvMainConstraintLayout))
            // Connecting to the parent stretches gridView across the full width and pins it
            // to the top, filling the space left by the hidden room title.
            constraintSet.connect(R.id.gridView, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0)
            constraintSet.connect(R.id.gridView, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0)
            constraintSet.connect(R.id.gridView, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0)
            constraintSet.connect(R.id.gridView, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0)
            constraintSet.connect(R.id.gridView, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0)
            // Nothing changes on screen until the cloned set is applied back to the layout.
            constraintSet.applyTo(findViewById<ConstraintLayout>(R.id.tvMainConstraintLayout))
        }
    }

    /**
     * Unlike dpTopx, this keeps the fraction, e.g. 52dp at density 1.5 gives 78.0px.
     */
    private fun toPixel(dp: Int): Float {
        val scale: Float = this.resources.displayMetrics.density
        return dp * scale
    }

    private fun initTextSize() {
        Log.d(tag, "fontSize : ${Parameter.fontSize}")
        // S, M, L and XL map to 52, 80, 96 and 104 dp, and any other value falls back to 80dp like
        // M. Sizes are set in px, so the system font scale is not applied.
        for (item in lastQueueViews) {
            if (Parameter.fontSize == "S") {
                item.findViewById<TextView>(R.id.tvQueueNumber).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    toPixel(52)
                )
                item.findViewById<TextView>(R.id.tvRoomNumber).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    toPixel(52)
                )
            } else if (Parameter.fontSize == "M") {
                item.findViewById<TextView>(R.id.tvQueueNumber).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    toPixel(80)
                )
                item.findViewById<TextView>(R.id.tvRoomNumber).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    toPixel(80)
                )
            } else if (Parameter.fontSize == "L") {
                item.findViewById<TextView>(R.id.tvQueueNumber).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    toPixel(96)
                )
                item.findViewById<TextView>(R.id.tvRoomNumber).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    toPixel(96)
                )
            } else if (Parameter.fontSize == "XL") {
                item.findViewById<TextView>(R.id.tvQueueNumber).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    toPixel(104)
                )
                item.findViewById<TextView>(R.id.tvRoomNumber).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    toPixel(104)
                )
            } else {
                item.findViewById<TextView>(R.id.tvQueueNumber).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    toPixel(80)
                )
                item.findViewById<TextView>(R.id.tvRoomNumber).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    toPixel(80)
                )
            }
        }
    }

    private fun initViewColor() {
        for (item in lastQueueViews) {
            // Relies on each ItemQueue having a first child; the background goes on that child
            // rather than on the item.
            val container = item.getChildAt(0)
            container.background = mNormalBgDrawable
            item.setTextColor(mColorText)
        }
    }

    private fun initStationName() {
        // boardTitle wins when it has any non-blank character; otherwise stationName is shown.
        // Both are trimmed.
        if (Parameter.boardTitle.isNotBlank())
            findViewById<TextView>(R.id.tvStationName).text = Parameter.boardTitle.trim()
        else
            findViewById<TextView>(R.id.tvStationName).text = Parameter.stationName.trim()

        // The selected state lets marquee scrolling run when the layout enables it.
        findViewById<TextView>(R.id.tvStationName).isSelected = true
    }

    private fun initSocket() {
        // Scoped to this activity, so the same view model is returned after a configuration
        // change.
        viewModel = ViewModelProviders.of(this).get(SocketViewModel::class.java)
        // The observer is bound to this activity's lifecycle; the pair carries a status string and
        // an integer code.
        viewModel.connectWebSocket(this).observe(this, object : Observer<Pair<String, Int>> {
            override fun onChanged(t: Pair<String, Int>) {
                when (t.first) {
                    "Connected" -> findViewById<View>(R.id.vStatus)?.setBackgroundColor(
                        Color.GREEN
                    )
                    "ERROR" -> {
                        findViewById<View>(R.id.vStatus)?.setBackgroundColor(
                            Color.RED
                        )
                        // Only code 69 restarts; any other error code just turns the indicator
                        // red.
                        if (t.second == 69) {
                            restartApplication()
                        }
                    }
                    "CLR" -> {
                        // An empty list blanks all eight slots through the else branch of
                        // updateItemType, and then updateClearQueue gets the status code.
                        runOnUiThread {
                            mCallQueueList.clear()
                            updateItemType(mCallQueueList)
                            updateClearQueue(t.second)
                        }
                    }
                    else -> {
                        findViewById<View>(R.id.vStatus)?.setBackgroundColor(
                            Color.GREEN
                        )
                        // A missing list becomes empty, which updateLayout then ignores, leaving
                        // the slots unchanged.
                        mAnnounce = viewModel.queueAnnounce.value ?: mAnnounce
                        mCallQueueList = viewModel.queueList.value ?: arrayListOf()
                        // Statuses other than the ones showQueue lists only recolor the indicator.
                        showQueue(t.first)

                    }
                }
            }
        })
    }

    internal fun showQueue(statusType: String) {
        findViewById<View>(R.id.vStatus)?.setBackgroundColor(
            Color.GREEN
        )
        // INIT, FIN and MVO only redraw. EVENT also queues the current announcement and starts
        // playback if nothing is playing.
        when (statusType) {
            ("INIT"), ("FIN"), ("MVO") -> {
                updateLayout()
            }
            ("EVENT") -> {
                updateLayout()
                callQueueList.offer(mAnnounce)
                playSound()
            }
        }
    }

    private fun updateLayout() {
        // An empty list leaves the slots as they were, unlike the CLR path, which blanks them.
        if (mCallQueueList.size > 0)
            updateItemType(mCallQueueList)
    }

    /**
     * Entry i goes to slot i. With 3 entries, slot 0 is drawn as calling with the calling
     * background, slots 1 and 2 get their entries with a null background, and slots 3 to 7 are
     * emptied with the normal background. Any exception is printed and swallowed, so the slots can
     * be left partly updated.
     */
    internal fun updateItemType(mList: ArrayList<Queue>?) {
        try {
            if (!mList.isNullOrEmpty()) {
                for (i in lastQueueViews.indices) {
                    if (i < mList.size) {
                        var isCalling = false
                        val isFirstItem = i == 0
                        var bgDrawable: Drawable? = null
                        if (isFirstItem) {
                            isCalling = true
                            bgDrawable = mCallingBgDrawable
                        }

                        lastQueueViews[i].setContent(isCalling, mList[i], bgDrawable)
                    } else {
                        lastQueueViews[i].setContent(false, null, mNormalBgDrawable)
                    }
                }
            } else {
                for (item in lastQueueViews) {
                    item.setContent(false, null, mNormalBgDrawable)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Announcements play one at a time: a new Sound starts only while none is active, and the next
     * queued entry starts once the current one reports its finish, finished or failed.
     */
    private fun playSound() {
        // The sound == null check keeps playback to one Sound at a time; calls made while one is
        // playing only leave the entry queued.
        if (callQueueList.size > 0 && sound == null) {
            // This cannot be null, because the size check above confirms the queue has an entry.
            val queue = callQueueList.poll()
            sound = Sound(this, queue, player)
            sound?.setOnFinishListener(object : Sound.OnFinishListener {
                override fun onFinish(isFinish: Boolean) {
                    // Clearing sound first reopens the gate, so the recursive call starts the next
                    // entry; the recursion stops once the queue is empty.
                    sound = null
                    playSound()
                }
            })
            sound?.playSound()
        }
    }

    override fun onDestroy() {
        // The shared player is released before the base class tears down the activity.
        player.release()
        super.onDestroy()
    }
}
