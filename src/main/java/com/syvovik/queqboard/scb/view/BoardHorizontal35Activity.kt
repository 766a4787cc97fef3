/*
 * A landscape queue board screen that styles fifteen queue rows and three headers from settings in
 * Parameter, then observes a socket view model that sends pairs of a message type and an int code.
 * Each message either sets the status light, blanks the rows, restarts the app on one error code,
 * or copies the view model's current list and announcement into the rows. Row 0 gets the calling
 * background and the other rows the normal one. EVENT messages also add the announcement to a
 * first-in, first-out queue, which is played one item at a time through one ExoPlayer that is
 * created in onCreate and released in onDestroy.
 */
package com.syvovik.queqboard.scb.view

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.util.Pair
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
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
import com.syvovik.queqboard.scb.view.item.ItemQueueLandscape
import com.syvovik.queqboard.scb.view.item.ItemQueueLandscapeHeader
import com.syvovik.queqboard.scb.viewmodel.SocketViewModel
import java.util.ArrayList
import java.util.LinkedList

/**
 * Implements the language listener so the language dialog can relabel the headers through
 * onLanguageChange.
 */
class BoardHorizontal35Activity : BaseActivity(), DialogLanguageFragment.LanguageChangeListener {
    private val tag = this::class.java.simpleName
    lateinit var viewModel: SocketViewModel
    /**
     * Replaced by the view model's queueList on every data message and cleared on CLR; its order
     * is the row order.
     */
    var mCallQueueList: ArrayList<Queue> = ArrayList()
    /**
     * Holds the latest announcement read from the view model; when it is null, EVENT plays no
     * sound.
     */
    var mAnnounce: Queue? = Queue()
    /**
     * Announcements waiting to play: offer adds at the tail and playSound polls from the head.
     */
    private val callQueueList = LinkedList<Queue>()
    /**
     * Resolved lazily on first use, which comes after setContentView in onCreate, so the views
     * exist when they are looked up.
     */
    private val mQueueViewsHeader by lazy {
        arrayOf(
            findViewById<ItemQueueLandscapeHeader>(R.id.header1),
            findViewById<ItemQueueLandscapeHeader>(R.id.header2),
            findViewById<ItemQueueLandscapeHeader>(R.id.header3)
        )
    }

    /**
     * Array order is display order: index 0 is the calling row that updateItemType highlights.
     */
    private val mQueueViews by lazy {
        arrayOf(
            findViewById<ItemQueueLandscape>(R.id.itemQueueLandscape01),
            findViewById<ItemQueueLandscape>(R.id.itemQueueLandscape02),
            findViewById<ItemQueueLandscape>(R.id.itemQueueLandscape03),
            findViewById<ItemQueueLandscape>(R.id.itemQueueLandscape04),
            findViewById<ItemQueueLandscape>(R.id.itemQueueLandscape05),
            findViewById<ItemQueueLandscape>(R.id.itemQueueLandscape06),
            findViewById<ItemQueueLandscape>(R.id.itemQueueLandscape07),
            findViewById<ItemQueueLandscape>(R.id.itemQueueLandscape08),
            findViewById<ItemQueueLandscape>(R.id.itemQueueLandscape09),
            findViewById<ItemQueueLandscape>(R.id.itemQueueLandscape10),
            findViewById<ItemQueueLandscape>(R.id.itemQueueLandscape11),
            findViewById<ItemQueueLandscape>(R.id.itemQueueLandscape12),
            findViewById<ItemQueueLandscape>(R.id.itemQueueLandscape13),
            findViewById<ItemQueueLandscape>(R.id.itemQueueLandscape14),
            findViewById<ItemQueueLandscape>(R.id.itemQueueLandscape15)
        )
    }

    /**
     * SRC_ATOP tints only the drawable's opaque pixels with colorCurrentBg. If the colour string
     * fails to parse, the drawable is still returned, but untinted.
     */
    private val mCallingBgDrawable by lazy {
        val drawable = ContextCompat.getDrawable(applicationContext, R.drawable.bg_current_queue_item)
        if (drawable != null) {
            try {
                drawable.colorFilter = PorterDuffColorFilter(
                    Color.parseColor(Parameter.colorCurrentBg),
                    PorterDuff.Mode.SRC_ATOP
                )
            } catch (e: Exception) {
                Log.e(tag, "error on getting calling bg drawable: ${e.message}")
            }
        }
        drawable
    }

    /**
     * Same as the calling drawable but tinted with colorOtherBg; it is used for row backgrounds at
     * start and for blank rows.
     */
    private val mNormalBgDrawable by lazy {
        val drawable = ContextCompat.getDrawable(applicationContext, R.drawable.bg_normal_queue_item)
        if (drawable != null) {
            try {
                drawable.colorFilter =
                    PorterDuffColorFilter(
                        Color.parseColor(Parameter.colorOtherBg),
                        PorterDuff.Mode.SRC_ATOP
                    )
            } catch (e: Exception) {
                Log.e(tag, "error on getting normal bg drawable: ${e.message}")
            }
        }
        drawable
    }

    /**
     * An unparsable colour string falls back to white instead of failing the screen.
     */
    private val mColorText by lazy {
        try {
            Color.parseColor(Parameter.colorText)
        } catch (e: Exception) {
            Log.e(tag, "error on getting color text: ${e.message}")
            Color.WHITE
        }
    }

    /**
     * Non-null only while an announcement is playing; playSound uses it as its busy flag.
     */
    private var sound: Sound? = null
    /**
     * Every Sound shares this one player.
     */
    private lateinit var player: SimpleExoPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_board_horizontal35)
        player = SimpleExoPlayer.Builder(this).build()
        initViewColor()
        initItemStyle()
        initRoomType()
        initStationName()
        initAppVersion(findViewById(R.id.appVersion))
        initHospitalImage(tag, findViewById(R.id.imvHospitalLogo))
        initTextSize()

        initLogOutButton(findViewById(R.id.queqlogo))

        // Any value other than exactly "show" blanks the logo, but the logout handler set just
        // above stays attached.
        if (Parameter.queqLogo != "show") {
            findViewById<ImageView>(R.id.queqlogo).setImageResource(android.R.color.transparent)
        }
        // Once per board, before its first resume: the socket's application lifecycle opens on an
        // activity resume it sees, and the socket then follows pause and resume by itself.
        initSocket()
        // viewModel is assigned inside initSocket, so calling pingSocket any earlier would throw
        // for an uninitialised lateinit property.
        viewModel.pingSocket()
    }

    /**
     * Only the header labels are refreshed; row contents stay as they are.
     */
    override fun onLanguageChange() {
        initRoomType()
    }

    private fun initItemStyle() {
        // Only the exact string "false" hides the room column; any other value keeps the inflated
        // layout.
        if (Parameter.showRoomNo == "false") {
            mQueueViews.forEach { item ->
                val itemMainContent = item.findViewById<TextView>(R.id.tvQueueNumberLand)
                // Center the queue number once the room column is hidden
                (itemMainContent.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.CENTER_IN_PARENT)
                val itemRoomLane = item.findViewById<TextView>(R.id.tvRoomOrLaneNumber)
                itemRoomLane.visibility = View.GONE
            }

            // With no room column, headers 2 and 3 are hidden and only the first header is kept,
            // with its room label also hidden.
            mQueueViewsHeader.forEachIndexed { i: Int, itemQueueLandscapeHeader: ItemQueueLandscapeHeader ->
                if (i != 0) itemQueueLandscapeHeader.visibility = View.GONE
            }
            mQueueViewsHeader[0].findViewById<TextView>(R.id.tvRoomOrLaneNumberHeader).visibility = View.GONE
        }
    }

    /**
     * Converts dp to pixels, for example 40 at density 2.0 gives 80f.
     */
    private fun Int.toPixel(): Float {
        return this * resources.displayMetrics.density
    }

    private fun initTextSize() {
        Log.d(tag, "Font Size : ${Parameter.fontSize}")
        mQueueViews.forEach {
            // S is 40dp, M is 64, L is 80 and XL is 88. Any other value, including an empty one,
            // falls back to 64 like M. The number and the room text always get the same size.
            when (Parameter.fontSize) {
                "S" -> {
                    it.findViewById<TextView>(R.id.tvQueueNumberLand).setTextSize(TypedValue.COMPLEX_UNIT_PX, 40.toPixel())
                    it.findViewById<TextView>(R.id.tvRoomOrLaneNumber).setTextSize(TypedValue.COMPLEX_UNIT_PX, 40.toPixel())
                }
                "M" -> {
                    it.findViewById<TextView>(R.id.tvQueueNumberLand).setTextSize(TypedValue.COMPLEX_UNIT_PX, 64.toPixel())
                    it.findViewById<TextView>(R.id.tvRoomOrLaneNumber).setTextSize(TypedValue.COMPLEX_UNIT_PX, 64.toPixel())
                }
                "L" -> {
                    it.findViewById<TextView>(R.id.tvQueueNumberLand).setTextSize(TypedValue.COMPLEX_UNIT_PX, 80.toPixel())
                    it.findViewById<TextView>(R.id.tvRoomOrLaneNumber).setTextSize(TypedValue.COMPLEX_UNIT_PX, 80.toPixel())
                }
                "XL" -> {
                    it.findViewById<TextView>(R.id.tvQueueNumberLand).setTextSize(TypedValue.COMPLEX_UNIT_PX, 88.toPixel())
                    it.findViewById<TextView>(R.id.tvRoomOrLaneNumber).setTextSize(TypedValue.COMPLEX_UNIT_PX, 88.toPixel())
                }
                else -> {
                    it.findViewById<TextView>(R.id.tvQueueNumberLand).setTextSize(TypedValue.COMPLEX_UNIT_PX, 64.toPixel())
                    it.findViewById<TextView>(R.id.tvRoomOrLaneNumber).setTextSize(TypedValue.COMPLEX_UNIT_PX, 64.toPixel())
                }
            }
        }
    }

    private fun initViewColor() {
        mQueueViews.forEach {
            // The background goes on the row's first child, not on the row itself.
            val bg = it.getChildAt(0)
            bg.background = mNormalBgDrawable
            it.setTextColor(mColorText)
        }
    }

    private fun initRoomType() {
        mQueueViewsHeader.forEach { itemQueueLandscapeHeader ->
            itemQueueLandscapeHeader.setRoomTypeLabel()
        }
    }

    private fun initStationName() {
        // A non-blank boardTitle takes priority over stationName; both are trimmed.
        if (!Parameter.boardTitle.isBlank()) {
            findViewById<TextView>(R.id.tvDepartment).text = Parameter.boardTitle.trim()
        } else {
            findViewById<TextView>(R.id.tvDepartment).text = Parameter.stationName.trim()
        }
        // Selection lets a marquee-ellipsized TextView scroll a long title.
        findViewById<TextView>(R.id.tvDepartment).isSelected = true
    }

    private fun initSocket() {
        viewModel = ViewModelProviders.of(this).get(SocketViewModel::class.java)
        viewModel.connectWebSocket(this).observe(
            this,
            Observer<Pair<String, Int>> { p: Pair<String, Int> ->
                when (p.first) {
                    "Connected" -> findViewById<View>(R.id.vStatus)?.setBackgroundColor(Color.GREEN)
                    "CLR" -> runOnUiThread {
                        mCallQueueList.clear()
                        updateItemType(mCallQueueList)
                        updateClearQueue(p.second)
                    }
                    "ERROR" -> {
                        findViewById<View>(R.id.vStatus)?.setBackgroundColor(Color.RED)
                        // Only code 69 restarts; every other error code just turns the light red.
                        if (p.second == 69) {
                            restartApplication()
                        }
                    }
                    else -> {
                        findViewById<View>(R.id.vStatus)?.setBackgroundColor(Color.GREEN)
                        mAnnounce = viewModel.queueAnnounce.value
                        // A null list becomes empty, so later size checks never meet null.
                        mCallQueueList = viewModel.queueList.value ?: ArrayList()
                        showQueue(p.first)
                    }
                }
            }
        )
    }

    private fun updateLayout() {
        // An empty list leaves the rows as they are, unlike CLR, which blanks them.
        if (mCallQueueList.size > 0) {
            updateItemType(mCallQueueList)
        }
    }

    fun showQueue(statusType: String) {
        // INIT, EVENT, FIN and MVO redraw the rows; other types only update the light and the
        // stored values.
        when (statusType) {
            "INIT", "EVENT", "FIN", "MVO" -> {
                updateLayout()
            }
        }
        // Only EVENT queues a sound, so FIN and MVO redraw silently.
        when (statusType) {
            "EVENT" -> {
                mAnnounce?.let {
                    callQueueList.offer(it)
                    playSound()
                }
            }
        }
    }

    /**
     * The parameter shadows the property of the same name; callers pass either that property or
     * another list.
     */
    fun updateItemType(mCallQueueList: ArrayList<Queue>?) {
        try {
            // A null or empty list blanks all fifteen rows with the normal background.
            if (mCallQueueList != null && mCallQueueList.size > 0) {
                val n = mQueueViews.size
                for (i in 0 until n) {
                    // With 3 items, rows 0 to 2 are filled and rows 3 to 14 are blanked; with 20
                    // items, only the first 15 are shown.
                    if (i < mCallQueueList.size) {
                        Log.i("", "updateItemType() returned: $i:${mCallQueueList[i].q_no}")
                        var isFirst = false
                        var drawable: Drawable? = null
                        if (i == 0) {
                            isFirst = true
                            // Only row 0 is marked first and gets the calling drawable; the other
                            // filled rows pass a null drawable.
                            drawable = mCallingBgDrawable
                        }
                        mQueueViews[i].setContent(isFirst, mCallQueueList[i], drawable)
                    } else {
                        mQueueViews[i].setContent(false, null, mNormalBgDrawable)
                    }
                }
            } else {
                mQueueViews.forEach {
                    it.setContent(false, null, mNormalBgDrawable)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Announcements play one at a time. A non-null sound means one is playing, so a new EVENT only
     * joins callQueueList. A finished playback, or one that failed or was interrupted, clears
     * sound and recurses to play the next queued item, until the queue is empty.
     */
    private fun playSound() {
        if (callQueueList.size > 0 && sound == null) {
            // The guard above ensures the queue is non-empty, so poll returns an item here.
            val data = callQueueList.poll()
            sound = Sound(this, data, player)
            sound?.setOnFinishListener(object : Sound.OnFinishListener {
                override fun onFinish(isFinish: Boolean) {
                    // Clearing sound first lets the recursive call pass the busy guard and start
                    // the next item.
                    sound = null
                    playSound()
                }
            })
            sound?.playSound()
        }
    }

    override fun onDestroy() {
        // The shared player is released before the activity is torn down; any Sound still using it
        // stops with it.
        player.release()
        super.onDestroy()
    }
}
