/*
 * Shows a live board of up to six called queue numbers, driven by a web-socket callback. onCreate
 * builds the screen once from GlobalVar settings: colours, layout, header labels, title, version,
 * logo and text size. Each socket event then reads the latest queue list and announcement from
 * SavedInstance and redraws the slots on the UI thread. A clear event blanks the board and reports
 * the cleared id to the server. Announcements wait in a FIFO queue and are played one at a time
 * through Sound, each finished sound starting the next.
 */
package com.syvovik.queqboard.scb.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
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
import com.syvovik.queqboard.scb.item.ItemQueueHoz23
import com.syvovik.queqboard.scb.item.ItemQueueLandscapeHeader
import com.syvovik.queqboard.scb.model.M_Call
import com.syvovik.queqboard.scb.model.M_Id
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

import kotlinx.android.synthetic.main.activity_show_queue_hoz_23.*

import java.util.LinkedList

class ShowQueue_hoz_23_Activity : BaseActivity() {
    private val TAG = "ShowQueue_hoz_23"

    //Sound
    private var sound: Sound? = null

    //Model
    var mCallQueueList: P_Init = P_Init()
    /**
     * Announcement for the latest call. It is replaced only when SavedInstance holds
     * KEY_ANNOUNCE_QUEUE, and a value that is not an M_Call makes it null, which skips the sound.
     */
    var mAnnounce: M_Call? = M_Call()

    /**
     * FIFO of announcements waiting to be played: offer adds at the tail and poll takes from the
     * head, so calls are spoken in arrival order.
     */
    private val callQueueList = LinkedList<M_Call>()

    /**
     * The lazy lookup only works after setContentView. In onCreate, initViewColor is the first to
     * touch it.
     */
    private val mQueueViews by lazy {
        arrayOf(
                findViewById<ItemQueueHoz23>(R.id.itemQueue1),
                findViewById(R.id.itemQueue2),
                findViewById(R.id.itemQueue3),
                findViewById(R.id.itemQueue4),
                findViewById(R.id.itemQueue5),
                findViewById(R.id.itemQueue6)
        )
    }

    private val mQueueViewsHeader by lazy {
        arrayOf(
                findViewById<ItemQueueLandscapeHeader>(R.id.header1),
                findViewById(R.id.header2)
        )
    }

    /**
     * Tints the calling-slot background with GlobalVar.color_current_bg. If the string does not
     * parse, the exception is logged and the drawable is used untinted.
     */
    private val mCallingBgDrawable by lazy {
        ContextCompat.getDrawable(applicationContext, R.drawable.bg_current_queue_item)?.apply {
            try {
                val color = Color.parseColor(GlobalVar.color_current_bg)
                colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            } catch (e: Exception) {
                Log.e(TAG, "error on getting calling bg drawable: ${e.message}")
            }
        }
    }

    /**
     * The same drawable instance goes to every idle slot, tinted with GlobalVar.color_other_bg. A
     * parse failure leaves it untinted.
     */
    private val mNormalBgDrawable by lazy {
        ContextCompat.getDrawable(applicationContext, R.drawable.bg_normal_queue_item)?.apply {
            try {
                val color = Color.parseColor(GlobalVar.color_other_bg)
                colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            } catch (e: Exception) {
                Log.e(TAG, "error on getting normal bg drawable: ${e.message}")
            }
        }
    }

    /**
     * Falls back to R.color.color_white when GlobalVar.color_text cannot be parsed.
     */
    private val mColorText by lazy {
        try {
            Color.parseColor(GlobalVar.color_text)
        } catch (e: Exception) {
            Log.e(TAG, "error on getting color text: ${e.message}")
            ContextCompat.getColor(applicationContext, R.color.color_white)
        }
    }

    /**
     * The init calls share no state beyond GlobalVar and the views. initTextSize runs last, after
     * initItemStyle has set the layout params of the same TextViews.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_queue_hoz_23)

        initViewColor()
        initItemStyle()
        initRoomType()
        initStationName()
        initVersion()
        initPlaceImage()
        callWebSocket()

        initTextSize()
    }


    /**
     * Converts dp to pixels with the screen density: 72 dp at density 2.0 gives 144 px, which
     * initTextSize passes with COMPLEX_UNIT_PX.
     */
    private fun toPixel(dp: Int) : Float{//ไว้เพิ่มเลื่อนขนาดตัวอักษร
        return dp * resources.displayMetrics.density
    }


    /**
     * Only the exact string "false" hides room numbers. Any other value keeps the layout from the
     * XML.
     */
    private fun initItemStyle() {
        if (GlobalVar.show_room_no == "false") {
            mQueueViews.forEach {
                // Centres the queue number in its FrameLayout and zeroes both start and left
                // margins, so it fills the space the hidden room number used to take.
                val params = it.findViewById<TextView>(R.id.tvQueueNumber23).layoutParams as FrameLayout.LayoutParams
                params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        params.marginStart = 0 // marginStart = 0
                    params.leftMargin = 0
                    it.findViewById<TextView>(R.id.tvRoomOrLaneNumber).visibility = View.GONE

            }

            // Without a room column, only the first header stays visible, and its room label is
            // hidden as well.
            mQueueViewsHeader.forEachIndexed { index, itemQueueLandscapeHeader ->
                if(index!=0) {
                    itemQueueLandscapeHeader.visibility = View.GONE
                }
            }
            mQueueViewsHeader[0].findViewById<TextView>(R.id.tvRoomOrLaneNumberHeader).visibility=View.GONE

        }
    }

    /**
     * The comparisons are exact and case-sensitive. S, M, L and XL map to 72, 96, 112 and 120 dp.
     * Any other value, such as "m" or an empty string, gets the 96 dp used for M.
     */
    private fun initTextSize(){
        Log.d(TAG, "font_size : ${GlobalVar.font_size}")
        mQueueViews.forEachIndexed { index, itemQueueHoz23 ->
            if (GlobalVar.font_size == "S") {
                itemQueueHoz23.findViewById<TextView>(R.id.tvQueueNumber23).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, toPixel(72))
                itemQueueHoz23.findViewById<TextView>(R.id.tvRoomOrLaneNumber).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, toPixel(72))
            }
            else if (GlobalVar.font_size == "M") {
                itemQueueHoz23.findViewById<TextView>(R.id.tvQueueNumber23).setTextSize(TypedValue.COMPLEX_UNIT_PX, toPixel(96))
                itemQueueHoz23.findViewById<TextView>(R.id.tvRoomOrLaneNumber).setTextSize(TypedValue.COMPLEX_UNIT_PX, toPixel(96))
            }
            else if (GlobalVar.font_size == "L") {
                itemQueueHoz23.findViewById<TextView>(R.id.tvQueueNumber23).setTextSize(TypedValue.COMPLEX_UNIT_PX, toPixel(112))
                itemQueueHoz23.findViewById<TextView>(R.id.tvRoomOrLaneNumber).setTextSize(TypedValue.COMPLEX_UNIT_PX, toPixel(112))
            }
            else if (GlobalVar.font_size == "XL") {
                itemQueueHoz23.findViewById<TextView>(R.id.tvQueueNumber23).setTextSize(TypedValue.COMPLEX_UNIT_PX, toPixel(120))
                itemQueueHoz23.findViewById<TextView>(R.id.tvRoomOrLaneNumber).setTextSize(TypedValue.COMPLEX_UNIT_PX, toPixel(120))
            }
            else{
                itemQueueHoz23.findViewById<TextView>(R.id.tvQueueNumber23).setTextSize(TypedValue.COMPLEX_UNIT_PX, toPixel(96))
                itemQueueHoz23.findViewById<TextView>(R.id.tvRoomOrLaneNumber).setTextSize(TypedValue.COMPLEX_UNIT_PX, toPixel(96)) }
        }
    }

    private fun initRoomType() {
        mQueueViewsHeader.forEach {
            it.setRoomTypeLabel(GlobalVar.room_type)
        }
    }

    /**
     * The screen flags are set again each time the window gains focus, so keep-screen-on and full
     * screen come back after another window has taken focus.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if(hasFocus) {
            initScreenFlags()
        }
    }

    /**
     * From KITKAT on, SYSTEM_UI_FLAG_IMMERSIVE is added to hide the system bars. Older versions
     * get the hide flags without immersive mode.
     */
    private fun initScreenFlags() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE)
        } else {
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_FULLSCREEN)
        }
    }

    private fun initViewColor() {
        mQueueViews.forEach {
            // The background goes on the item's first child, not on the item itself, which matches
            // how updateItemType hands drawables to setContent.
            val view = it.getChildAt(0)
            view.background = mNormalBgDrawable
            it.setTextColor(mColorText)
        }
    }

    private fun initStationName() {
        // A non-blank board title wins over the station name. Both are trimmed first.
        if(GlobalVar.board_title.isNotBlank()) {
            tvDepartment.text = GlobalVar.board_title.trim()
        } else {
            tvDepartment.text = GlobalVar.stationName.trim()
        }
        // A TextView must be selected for a marquee to scroll, if the layout sets one.
        tvDepartment.isSelected = true
    }

    private fun initVersion() {
        tvVersion.text = getVersionText(GlobalVar.serverType)
    }

    private fun initPlaceImage() {
        val url = GlobalVar.placeUrl
        val requestOptions = RequestOptions().centerCrop().placeholder(R.drawable.ic_loading)
        // Glide shows ic_loading while placeUrl loads, then centre-crops the image into the logo
        // view.
        Glide.with(this).load(url).apply(requestOptions).into(imvHospitalLogo)
    }

    private fun callWebSocket(){
        // The service is kept in MainApplication so that onBackPressed and onDestroy can
        // disconnect it. Callbacks may come from a non-UI thread, so each branch switches to the
        // UI thread before touching views.
        MainApplication.sCallWebSocketService = CallWebSocketService.callWebSocket(object : CallWebSocketService.CallBackWebSocketListener{
            override fun onResponse(isSuccess: Boolean, idStatus: Int, idClear: Int) {
                // A clear event empties the local list, blanks all six slots and sends idClear to
                // the server, without reading SavedInstance.
                if (idStatus == STATUS_EVENT_CLR) {//Event callClear
                    this@ShowQueue_hoz_23_Activity.runOnUiThread {
                        mCallQueueList.mInitArrayList.clear()
                        updateItemType(mCallQueueList.mInitArrayList)
                        callApiUpdateProcess(idClear)
                    }

                } else {
                    this@ShowQueue_hoz_23_Activity.runOnUiThread {
                        // When a key is missing, the previous list or announcement stays, and
                        // showQueue redraws from it.
                        if ((SavedInstance.map.containsKey(KEY_BOARD_QUEUELIST))) {
                            // The hard cast throws if the stored value is not a P_Init.
                            mCallQueueList = SavedInstance.map[KEY_BOARD_QUEUELIST] as P_Init
                        }
                        if ((SavedInstance.map.containsKey(KEY_ANNOUNCE_QUEUE))) {
                            mAnnounce = SavedInstance.map[KEY_ANNOUNCE_QUEUE] as? M_Call
                        }
                        showQueue(isSuccess, idStatus)
                    }
                }

            }
        })

    }

    @SuppressLint("CheckResult")
    internal fun callApiUpdateProcess(idClear: Int) {
        // The id is sent as JSON on the io scheduler. The result or error is only logged and never
        // changes the display.
        Flowable.fromCallable {
            val gson = Gson()
            val jsonInString = gson.toJson(M_Id(idClear))
            updateClearQueue(jsonInString)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    Log.d(TAG, "UpdateProcess return_code: ${result?.return_code} return_message: ${result?.return_message}")
                }, { e ->
                    Log.e(TAG, "UpdateProcess error: ${e.message}")
                })
    }

    internal fun showQueue(isSuccess: Boolean, idStatus: Int){
        if (isSuccess) {
            val statusView = this@ShowQueue_hoz_23_Activity.vStatus
            statusView?.setBackgroundColor(Color.GREEN)
            // INIT, EVENT, FIN and MVO all refresh the slots, but only EVENT queues a sound.
            if (idStatus == STATUS_INIT || idStatus == STATUS_EVENT || idStatus == STATUS_EVENT_FIN || idStatus == STATUS_EVENT_MVO) {
                updateLayout()
            }
            // A null mAnnounce never reaches the queue, because LinkedList.offer would accept null
            // and poll would hand it to Sound.
            if (idStatus == STATUS_EVENT  && mAnnounce != null) {
                Log.d("TAG" , "STATUS_EVENT : $STATUS_EVENT")
                callQueueList.offer(mAnnounce)
                playSound()
            }

        } else {
            val statusView = this@ShowQueue_hoz_23_Activity.vStatus
            statusView?.setBackgroundColor(Color.RED)
            Log.e("QUEQMAIN", "STATUS_ERROR")
        }
    }

    private fun updateLayout() {
        // An empty list blanks all six slots.
        updateItemType(mCallQueueList.mInitArrayList)
    }

    /**
     * The parameter shadows the field of the same name. Slot 0 blinks with the calling background.
     * Other filled slots get a null bgDrawable, and empty slots get the normal one. Example: with
     * three calls, slot 0 blinks, slots 1–2 show calls 2–3, and slots 3–5 are blanked. Calls past
     * the sixth are not shown.
     */
    internal fun updateItemType(mCallQueueList: ArrayList<M_Call>?) {
        try {
            if (mCallQueueList != null && mCallQueueList.size > 0) {
                for (i in 0 until mQueueViews.size) {
                    if (i < mCallQueueList.size) {
                        mQueueViews[i].setContent(
                                shouldBlink = i == 0,
                                queue = mCallQueueList[i],
                                bgDrawable = if (i == 0) mCallingBgDrawable else null)
                    } else {
                        mQueueViews[i].setContent(
                                shouldBlink = false,
                                queue = null,
                                bgDrawable = mNormalBgDrawable
                        )
                    }
                }
            } else {
                mQueueViews.forEach {
                    it.setContent(
                            shouldBlink = false,
                            queue = null,
                            bgDrawable = mNormalBgDrawable
                    )
                }
            }
        } catch (e: Exception) {
            // Any exception from setContent is printed and dropped, so the slots may be left
            // partly updated.
            e.printStackTrace()
        }
    }

    /**
     * A non-null sound means one is still playing. A new call then only waits in callQueueList,
     * and the stop listener starts it later.
     */
    private fun playSound() {
        if (callQueueList.size > 0) {
            Log.d(TAG, "PlaySound CallQueueList not zero")
            if (sound == null) {
                Log.d(TAG, "PlaySound Start")
                sound = Sound(this, callQueueList.poll())
                sound?.setStopListener(object : Sound.OnSoundEndListener {
                    override fun onStop(state: Boolean) {
                        // Only a stop with state true clears sound and moves to the next queued
                        // call. After a false stop, sound stays set and later calls only pile up
                        // in the queue.
                        if (state) {
                            sound = null
                            playSound()
                        }
                    }
                })
                sound?.play()
            }
        }
    }

    override fun onBackPressed() {
        // In default-launcher mode, back closes the socket and returns to LoginActivity instead of
        // leaving the app. Otherwise the normal back behaviour applies.
        if (Tool.isAppDefaultLauncher(this)) {
            MainApplication.sCallWebSocketService?.disconnectAndClearInstances()
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Calls still waiting for their announcement are dropped. In launcher mode the socket is
        // disconnected only in onBackPressed, not here.
        callQueueList.clear()
        if (!Tool.isAppDefaultLauncher(this)) {
            MainApplication.sCallWebSocketService?.disconnectAndClearInstances()
        }
        super.onDestroy()
    }

}
