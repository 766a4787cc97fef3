/*
 * Runs a landscape queue board of fifteen rows and three headers, styled from GlobalVar settings
 * and fed by a websocket callback. onCreate loads the layout, colours, sizes and hides views,
 * loads the logo and starts the socket. Each callback hops to the UI thread and does one of two
 * things: a clear event empties the list, blanks the rows and sends a clear request for that queue
 * id; any other event reloads the list and announcement from SavedInstance and passes them to
 * showQueue. showQueue sets the status colour, redraws the rows through updateItemType and, on
 * EVENT, queues the announcement for playSound, which plays sounds one after another.
 */
package com.syvovik.queqboard.scb.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.syvovik.queqboard.scb.R
import com.syvovik.queqboard.scb.application.KEY_ANNOUNCE_QUEUE
import com.syvovik.queqboard.scb.application.KEY_BOARD_QUEUELIST
import com.syvovik.queqboard.scb.application.MainApplication
import com.syvovik.queqboard.scb.application.STATUS_EVENT
import com.syvovik.queqboard.scb.application.STATUS_EVENT_CLR
import com.syvovik.queqboard.scb.application.STATUS_EVENT_FIN
import com.syvovik.queqboard.scb.application.STATUS_EVENT_MVO
import com.syvovik.queqboard.scb.application.STATUS_INIT
import com.syvovik.queqboard.scb.helper.Tool
import com.syvovik.queqboard.scb.item.ItemQueueLandscape
import com.syvovik.queqboard.scb.item.ItemQueueLandscapeHeader
import com.syvovik.queqboard.scb.model.M_Call
import com.syvovik.queqboard.scb.model.M_Id
import com.syvovik.queqboard.scb.model.M_Return
import com.syvovik.queqboard.scb.model.P_Init
import com.syvovik.queqboard.scb.service.CallWebSocketService
import com.syvovik.queqboard.scb.service.GlobalVar
import com.syvovik.queqboard.scb.service.SavedInstance
import com.syvovik.queqboard.scb.service.Sound
import com.syvovik.queqboard.scb.service.getVersionText
import com.syvovik.queqboard.scb.service.updateClearQueue
import com.syvovik.queqboard.scb.view.BaseActivity

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.LinkedList

class ShowQueueLandscapeActivity : BaseActivity() {
    /**
     * Board contents. A non-clear event replaces the whole object from SavedInstance, while a
     * clear event empties its mInitArrayList in place.
     */
    var mCallQueueList = P_Init()
    /**
     * Call to announce next. It is nullable because the safe cast from SavedInstance yields null
     * when the stored value is not an M_Call.
     */
    var mAnnounce: M_Call? = M_Call()
    /**
     * Calls waiting to be announced, in order: showQueue adds them at the tail and playSound takes
     * them from the head.
     */
    private val callQueueList = LinkedList<M_Call>()
    /**
     * Announcement now playing. While it is non-null, playSound starts nothing new.
     */
    private var sound: Sound? = null

    private val TAG: String = ShowQueueLandscapeActivity::class.java.simpleName

    fun getTAG(): String {
        return TAG
    }

    /**
     * The views are looked up lazily, so the first access inside onCreate comes after
     * setContentView. Index 0 is the row drawn as the one being called.
     */
    private val mQueueViews: Array<ItemQueueLandscape>
            by lazy {
                arrayOf(findViewById(R.id.itemQueueLandscape01), findViewById(R.id.itemQueueLandscape02),
                        findViewById(R.id.itemQueueLandscape03), findViewById(R.id.itemQueueLandscape04),
                        findViewById(R.id.itemQueueLandscape05), findViewById(R.id.itemQueueLandscape06),
                        findViewById(R.id.itemQueueLandscape07), findViewById(R.id.itemQueueLandscape08),
                        findViewById(R.id.itemQueueLandscape09), findViewById(R.id.itemQueueLandscape10),
                        findViewById(R.id.itemQueueLandscape11), findViewById(R.id.itemQueueLandscape12),
                        findViewById(R.id.itemQueueLandscape13), findViewById(R.id.itemQueueLandscape14),
                        findViewById(R.id.itemQueueLandscape15))
            }
    private val mQueueViewsHeader: Array<ItemQueueLandscapeHeader>
            by lazy {
                arrayOf(findViewById(R.id.header1), findViewById(R.id.header2),
                        findViewById(R.id.header3))
            }

    /**
     * Background for row 0, tinted with GlobalVar.color_current_bg through SRC_ATOP. If the colour
     * string does not parse, the error is logged and the untinted drawable is used.
     */
    private val mCallingBgDrawable: Drawable? by lazy {
        val bgDrawable: Drawable? =
                ContextCompat.getDrawable(applicationContext, R.drawable.bg_current_queue_item)
        if (bgDrawable != null) {
            try {
                val color = Color.parseColor(GlobalVar.color_current_bg)
                bgDrawable.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            } catch (e: Exception) {
                Log.e(TAG, "error on getting calling bg drawable: ${e.message}")
            }
        }
        bgDrawable
    }

    /**
     * Background for blank and normal rows, tinted with GlobalVar.color_other_bg. Every row gets
     * this same drawable instance.
     */
    private val mNormalBgDrawable: Drawable? by lazy {
        val bgDrawable: Drawable? =
                ContextCompat.getDrawable(applicationContext, R.drawable.bg_normal_queue_item)
        if (bgDrawable != null) {
            try {
                val color = Color.parseColor(GlobalVar.color_other_bg)
                bgDrawable.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            } catch (e: Exception) {
                Log.e(TAG, "error on getting normal bg drawable: ${e.message}")
            }
        }
        bgDrawable
    }

    /**
     * Row text colour. If GlobalVar.color_text does not parse, it falls back to color_white.
     */
    private val mColorText: Int by lazy {
        try {
            Color.parseColor(GlobalVar.color_text)
        } catch (e: Exception) {
            Log.e(TAG, "error on getting color text: ${e.message}")
            resources.getColor(R.color.color_white)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_queue_landscape)

        initViewColor()
        initItemStyle() //side effect, makes views gone
        initRoomType()

        initStationName()
        initVersion()
        initPlaceImage()
        callWebSocket()
        initTextSize()
    }

    /**
     * Applies only when show_room_no is exactly the string "false": queue numbers are centred, the
     * room or lane text is hidden, and only the first header is kept, without its room column. Any
     * other value leaves the layout as inflated.
     */
    private fun initItemStyle() {
        val showHeaderAndRoomNo = GlobalVar.show_room_no
        if (showHeaderAndRoomNo == "false") {
            mQueueViews.forEach {
                val tvQueueNumber = it.findViewById<TextView>(R.id.tvQueueNumberLand)
                val lp = tvQueueNumber.layoutParams as RelativeLayout.LayoutParams
                lp.addRule(RelativeLayout.CENTER_IN_PARENT)

                it.findViewById<TextView>(R.id.tvRoomOrLaneNumber).visibility = View.GONE
            }
            val tempList = mQueueViewsHeader.toMutableList()
            tempList.forEachIndexed { index, itemQueueLandscapeHeader ->
                if (index != 0) {
                    itemQueueLandscapeHeader.visibility = View.GONE
                }
            }
            mQueueViewsHeader[0].findViewById<TextView>(R.id.tvRoomOrLaneNumberHeader).visibility =
                    View.GONE
        }
        //Default Board: View.VISIBLE
    }

    /**
     * Converts dp to pixels with the screen density, e.g. 64 dp at density 2.0 gives 128 px.
     */
    private fun toPixel(dp: Int): Float {
        return dp * resources.displayMetrics.density
    }

    /**
     * Maps the font_size letter to dp: XL is 88, L is 80, M is 64, S is 40, and any other value is
     * 64. Number and room text get the same size, so on a density-1.5 screen with "L" both are 120
     * px.
     */
    private fun initTextSize() {
        val letter = GlobalVar.font_size
        Log.d(TAG, "Font Size : $letter")
        mQueueViews.forEach {
            val tvQueueNumberSize = when {
                letter == "XL" -> 88
                letter == "L" -> 80
                letter == "M" -> 64
                letter == "S" -> 40
                else -> 64
            }
            it.findViewById<TextView>(R.id.tvQueueNumberLand)
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX, toPixel(tvQueueNumberSize))
            it.findViewById<TextView>(R.id.tvRoomOrLaneNumber)
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX, toPixel(tvQueueNumberSize))
        }
    }

    /**
     * Flags are set again each time the window gains focus, so the bars are hidden again after
     * something has shown them.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            /*** hiding the navigation bar and status bar*/
            initScreenFlags()
        }
    }

    /**
     * Sets the normal background on each row's first child and the configured text colour on the
     * row; updateItemType later swaps the backgrounds.
     */
    private fun initViewColor() {
        mQueueViews.forEach {
            it.getChildAt(0).background = mNormalBgDrawable
            //text
            it.setTextColor(mColorText)
        }
    }

    private fun initRoomType() {
        mQueueViewsHeader.forEach {
            it.setRoomTypeLabel(GlobalVar.room_type)
        }
    }

    /**
     * On API 19 and above, IMMERSIVE is added to the fullscreen and hide-navigation flags; older
     * versions get only the plain fullscreen set. The screen is kept on in both cases.
     */
    private fun initScreenFlags() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //19
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE)
        } else {
            window.decorView.systemUiVisibility =
                    (View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
        }
    }

    /**
     * The board title is used when it has any non-whitespace character, otherwise the station
     * name. The marquee only scrolls while the TextView is selected.
     */
    private fun initStationName() {
        val tvStationName = findViewById<TextView>(R.id.tvDepartment)
        if (!GlobalVar.board_title.isBlank()) {
            tvStationName.text = GlobalVar.board_title.trim()
        } else {
            tvStationName.text = GlobalVar.stationName.trim()
        }
        //scrolling the Text
        tvStationName.isSelected = true
    }

    private fun initVersion() {
        val tvVersion = findViewById<TextView>(R.id.tvVersion)
        tvVersion.text = getVersionText(GlobalVar.serverType)
    }

    /**
     * Glide loads placeUrl into the logo view with centre-crop, and shows ic_loading until the
     * image arrives.
     */
    private fun initPlaceImage() {
        val placeUrl = GlobalVar.placeUrl
        val requestOptions = RequestOptions()
            .centerCrop()
            .placeholder(R.drawable.ic_loading)

        Glide.with(this)
            .load(placeUrl)
            .apply(requestOptions)
            .into(findViewById<ImageView>(R.id.imvHospitalLogo))
    }

    /**
     * The returned service is stored in MainApplication.sCallWebSocketService so that
     * onBackPressed and onDestroy can disconnect it.
     */
    private fun callWebSocket() {
        MainApplication.sCallWebSocketService = CallWebSocketService.callWebSocket(object : CallWebSocketService.CallBackWebSocketListener {
            override fun onResponse(isSuccess: Boolean, statusType: Int, queueId: Int) {
                // Clear event: the list is emptied first, so updateItemType blanks all fifteen
                // rows, and then the server is told about queueId.
                if (statusType == STATUS_EVENT_CLR) {
                    runOnUiThread {
                        mCallQueueList.mInitArrayList.clear()
                        updateItemType(mCallQueueList.mInitArrayList)
                        callApiUpdateProcess(queueId)

                    }
                } else {
                    // If a key is missing from SavedInstance, the previous list or announcement
                    // stays in use.
                    runOnUiThread {
                        if (SavedInstance.map.containsKey(KEY_BOARD_QUEUELIST)) {
                            mCallQueueList = SavedInstance.map[KEY_BOARD_QUEUELIST] as P_Init
                        }
                        if (SavedInstance.map.containsKey(KEY_ANNOUNCE_QUEUE)) {
                            mAnnounce = SavedInstance.map[KEY_ANNOUNCE_QUEUE] as? M_Call
                        }
                        showQueue(isSuccess, statusType)
                    }
                }
            }
        })
    }

    @SuppressLint("CheckResult")
    fun callApiUpdateProcess(queueId: Int) {
        // The clear request runs on the io scheduler. Its result or error is only logged on the main
        // thread and never changes the board.
        Flowable.fromCallable {
            // The queue id is wrapped in M_Id and sent as Gson JSON to updateClearQueue.
            val json = Gson().toJson(M_Id(queueId))
            updateClearQueue(json)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ mr: M_Return? ->
            Log.d(TAG, "UpdateProcess return_code: ${mr?.return_code} return_message: ${mr?.return_message}")
        }, { e ->
            Log.e(TAG, "UpdateProcess error: ${e.message}")
        })
    }


    private fun updateLayout() {
        //update Queue Number; an empty list blanks every row
        updateItemType(mCallQueueList.mInitArrayList)
    }

    /**
     * The status view turns green on success and red on failure. Rows are redrawn for INIT, EVENT,
     * EVENT_FIN and EVENT_MVO; any other successful status changes only the indicator.
     */
    fun showQueue(isSuccess: Boolean, statusType: Int) {
        if (isSuccess) {
            val vStatus = findViewById<View>(R.id.vStatus)
            vStatus?.setBackgroundColor(Color.GREEN)

            if (statusType == STATUS_INIT || statusType == STATUS_EVENT || statusType == STATUS_EVENT_FIN || statusType == STATUS_EVENT_MVO) {
                //while received Init/Event/Event(fin)/Event(moved out)
                updateLayout()
            }

            if (statusType == STATUS_EVENT) {
                //while receiving Event
                mAnnounce?.let {
                    // The call is queued even while a sound is playing. In that case playSound
                    // returns at once, and the call waits until the current sound finishes.
                    callQueueList.offer(it)
                    playSound()
                }
            }
        } else {
            val vStatus = findViewById<View>(R.id.vStatus)
            vStatus?.setBackgroundColor(Color.RED)
            Log.e("QUEQMAIN", "STATUS_ERROR")
        }
    }


    /**
     * Row 0 of a non-empty list gets the calling background and a true first flag, later filled
     * rows get a null drawable, and rows past the list end get the normal background with no
     * content. For example, 3 calls fill rows 0–2 and blank rows 3–14; entries past the fifteenth
     * are not shown. On an exception the stack trace is printed and rows keep what was set before
     * it.
     */
    fun updateItemType(mCallQueueList: ArrayList<M_Call>?) {
        try {
            if (mCallQueueList != null && mCallQueueList.isNotEmpty()) {
                for (index in mQueueViews.indices) {
                    if (index < mCallQueueList.size) {
                        //插入数据并更新样式
                        Log.i("", "updateItemType() returned: $index:${mCallQueueList[index].q_no}")
                        val bgDrawable = if (index == 0) mCallingBgDrawable else null
                        mQueueViews[index].setContent(index == 0, mCallQueueList[index], bgDrawable)
                    } else {
                        //清空留言,更新样式
                        mQueueViews[index].setContent(false, null, mNormalBgDrawable)
                    }
                }
            } else {
                for (index in mQueueViews.indices) {
                    mQueueViews[index].setContent(false, null, mNormalBgDrawable)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Plays one announcement at a time. A new one starts only when none is playing, and when a
     * sound reports it finished, the slot is cleared and the method calls itself to take the next
     * queued call.
     */
    private fun playSound() {
        if (callQueueList.size > 0 && sound == null) {
            sound = Sound(this, callQueueList.poll()).also {
                it.setStopListener(object : Sound.OnSoundEndListener {
                    override fun onStop(finished: Boolean) {
                        if (finished) {
                            sound = null;
                            playSound();
                        }
                    }
                })
            }
            sound?.play()
        }
    }

    /**
     * When this app is the default launcher, back disconnects the socket and opens LoginActivity
     * instead of leaving the app; otherwise normal back handling applies.
     */
    override fun onBackPressed() {
        if (Tool.isAppDefaultLauncher(this)) {
            // onDestroy skips the disconnect when this app is the default launcher, so this branch
            // is where the socket is closed on that path.
            MainApplication.sCallWebSocketService?.disconnectAndClearInstances()
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Calls still waiting for their announcement are dropped. When this app is not the default
        // launcher, the socket is disconnected here.
        callQueueList.clear()
        if (!Tool.isAppDefaultLauncher(this)) {
            MainApplication.sCallWebSocketService?.disconnectAndClearInstances()
        }
        super.onDestroy()
    }
}
