/*
 * Runs a full-screen board that shows the latest queue calls in eight rows, with the first row
 * marked as the one being called. onCreate sets the layout, styles the rows from GlobalVar
 * settings, fills in the title, version and place image, and registers a websocket listener. Each
 * listener callback moves to the UI thread. A clear event blanks the rows and reports the clear id
 * to the server on a background thread. Any other event reloads the list and announcement from
 * SavedInstance.map and passes them to showQueue, which repaints the rows and, for STATUS_EVENT,
 * queues an announcement that playSound plays one at a time.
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
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintSet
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
import com.syvovik.queqboard.scb.item.ItemQueue
import com.syvovik.queqboard.scb.language.Language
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

import java.util.ArrayList
import java.util.LinkedList
import java.util.concurrent.Callable

import kotlinx.android.synthetic.main.activity_show_queue.*

class ShowQueueActivity : BaseActivity() {
    // The announcement now playing. While it is non-null, playSound starts nothing new. It is
    // reset to null only when a sound reports that it stopped with isCompleted true.
    private var sound:Sound? = null
    private val tag = this.javaClass.simpleName

    // Replaced by the instance in SavedInstance.map on each non-clear event. Its mInitArrayList
    // drives what the rows show.
    var mCallQueueList = P_Init()
    // The `as?` cast in the listener sets this to null when the stored value is not an M_Call.
    var mAnnounce: M_Call? = M_Call()

    // FIFO of announcements waiting to be spoken. showQueue adds to it and playSound takes from
    // it.
    private val callQueueList = LinkedList<M_Call>()

    // Lazy, so findViewById runs only after setContentView. The array order is the display order,
    // and index 0 is the current-call row.
    private val lastQueueViews: Array<ItemQueue> by lazy {
        arrayOf(
                findViewById<ItemQueue>(R.id.itemLast1),
                findViewById<ItemQueue>(R.id.itemLast2),
                findViewById<ItemQueue>(R.id.itemLast3),
                findViewById<ItemQueue>(R.id.itemLast4),
                findViewById<ItemQueue>(R.id.itemLast5),
                findViewById<ItemQueue>(R.id.itemLast6),
                findViewById<ItemQueue>(R.id.itemLast7),
                findViewById<ItemQueue>(R.id.itemLast8))
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_queue)
        // Every init step reads GlobalVar, so those values have to be filled in before this
        // activity starts.
        rotateScreenForA5XBox()
        initViewColor()
        initItemStyle()
        initStationName()
        initVersion()
        initPlaceImage()
        callWebSocket()
        initTextSize()
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private fun rotateScreenForA5XBox(){
        // Only for models whose name contains "A5X". The root becomes a 720x1280 dp box rotated
        // 270 degrees about its centre. With the 280 dp start margin and -280 dp top margin, its
        // centre sits at (640, 360), so the rotated 1280x720 box covers 0..1280 by 0..720.
        if(Build.MODEL.contains("A5X")){
            rootTest.rotation = 270F
            val params = LinearLayout.LayoutParams(rootTest.layoutParams)
            params.marginStart = Tool.dpTopx(this, 280F)
            params.topMargin = Tool.dpTopx(this, -280F)
            params.height = Tool.dpTopx(this, 1280F)
            params.width = Tool.dpTopx(this, 720F)
            rootTest.layoutParams = params
        }

    }

    private fun initItemStyle(){
        // "blank" clears the header text but keeps the column. "lane" picks the lane label, and
        // any other value picks the room label.
        if(GlobalVar.room_type=="blank"){
            tvQueueRoomTitle.text = ""
        } else if(GlobalVar.room_type=="lane"){
            tvQueueRoomTitle.text = Language.queueLane
        } else {
            tvQueueRoomTitle.text = Language.queueRoom
        }
        tvQueueNumberTitle.text = Language.queueCalled
        // The check is a case-sensitive match on the string "false". Any other value, including
        // "False", keeps the room column.
        if (GlobalVar.show_room_no.contentEquals("false")){
            for (queueView in lastQueueViews) {
                // The cast assumes tvQueueNumber sits in a RelativeLayout. Centring it fills the
                // space left by the hidden room number.
                val subtitleParam = queueView.findViewById<TextView>(R.id.tvQueueNumber).layoutParams as RelativeLayout.LayoutParams
                subtitleParam.addRule(RelativeLayout.CENTER_IN_PARENT)
                queueView.findViewById<TextView>(R.id.tvRoomNumber).visibility = View.GONE
            }
            tvQueueRoomTitle.visibility = View.GONE
            // Stretch the banner across the parent once the room column is hidden
            val cs = ConstraintSet()
            cs.clone(tvMainConstraintLayout)
            cs.connect(R.id.banner, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0)
            cs.connect(R.id.banner, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0)
            cs.connect(R.id.banner, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0)
            cs.connect(R.id.banner, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0)
            cs.connect(R.id.banner, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0)
            cs.applyTo(tvMainConstraintLayout)
        }
    }

    // Scales a dp count by screen density. For example, 52 at density 2.0 gives 104 px as a Float,
    // which matches the COMPLEX_UNIT_PX sizes below.
    private fun Int.toPixel() = this * resources.displayMetrics.density

    private fun initTextSize() {
        Log.d(tag, "font_size : " + GlobalVar.font_size)
        for (queueView in lastQueueViews) {
            val tvQueueNumber = queueView.findViewById<TextView>(R.id.tvQueueNumber)
            val tvRoomNumber = queueView.findViewById<TextView>(R.id.tvRoomNumber)

            if (GlobalVar.font_size.contentEquals("S")) {
                tvQueueNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, 52.toPixel())
                tvRoomNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, 52.toPixel())

            } else if (GlobalVar.font_size.contentEquals("M")) {
                tvQueueNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, 80.toPixel())
                tvRoomNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, 80.toPixel())

            } else if (GlobalVar.font_size.contentEquals("L")) {
                tvQueueNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, 96.toPixel())
                tvRoomNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, 96.toPixel())

            } else if (GlobalVar.font_size.contentEquals("XL")) {
                tvQueueNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, 104.toPixel())
                tvRoomNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, 104.toPixel())

            } else{
                tvQueueNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, 80.toPixel())
                tvRoomNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, 80.toPixel())

            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Reapplies the flags each time the window regains focus, so the bars are hidden again
        // after the system has shown them.
        if (hasFocus) {
            initScreenFlags()
        }
    }

    private fun initViewColor() {
        for (queueView in lastQueueViews) {
            // Reading these lazy values parses the GlobalVar colours here for the first time.
            // getChildAt(0) expects each ItemQueue to have at least one child.
            queueView.getChildAt(0).background = mNormalBgDrawable
            queueView.setTextColor(mColorText)
        }
    }

    private fun initScreenFlags() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // LAYOUT_STABLE and IMMERSIVE are added only on KitKat and later. Older versions get the
        // remaining hide and fullscreen flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE)
        } else {
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN)
        }
    }

    private fun initStationName() {
        // board_title is used when it has any non-whitespace text. Otherwise stationName is shown,
        // trimmed in both cases.
        if (GlobalVar.board_title.isNotBlank()) {
            tvStationName.text = GlobalVar.board_title.trim()
        } else {
            tvStationName.text = GlobalVar.stationName.trim()
        }
        // A TextView only runs a marquee while it is selected.
        tvStationName.isSelected = true
    }

    private fun initVersion() {
        tvVersion.text = getVersionText(GlobalVar.serverType)
    }

    private fun initPlaceImage(){
        val url = GlobalVar.placeUrl
        val options = RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_loading)

        Glide.with(this)
                .load(url)
                .apply(options)
                .into(ivLogoPlace)
    }

    private fun callWebSocket() {
        // The returned service is stored on MainApplication so onBackPressed and onDestroy can
        // disconnect it. Both branches post to the UI thread because they touch views.
        MainApplication.sCallWebSocketService = CallWebSocketService.callWebSocket(object : CallWebSocketService.CallBackWebSocketListener {
            override fun onResponse(isSuccess: Boolean, statusType: Int, clearId: Int) {
                if (statusType == STATUS_EVENT_CLR) {
                    this@ShowQueueActivity.runOnUiThread {
                        // Clearing the list and then repainting with it blanks all eight rows
                        // before the clear id is reported.
                        mCallQueueList.mInitArrayList.clear()
                        updateItemType(mCallQueueList.mInitArrayList)
                        callApiUpdateProcess(clearId)
                    }
                }else {
                    this@ShowQueueActivity.runOnUiThread {
                        // Each value is replaced only when its key is present; otherwise the
                        // previous one stays. The hard cast throws if the stored value is not a
                        // P_Init.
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
    fun callApiUpdateProcess(id: Int) {
        // The Callable runs on an io thread and sends the Gson JSON of M_Id(id). The result and
        // any error are only logged on the main thread, and the rows are not changed.
        val flow = Flowable.fromCallable<M_Return?>(Callable<M_Return?> {
            val gson = Gson()
            val jsonObject = M_Id(id)
            updateClearQueue(gson.toJson(jsonObject))
        })
        flow.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ mr ->
                    Log.d(tag, "UpdateProcess return_code: " + mr?.return_code + " return_message: " + mr?.return_message)
                }, { e ->
                    Log.d(tag, "UpdateProcess error: " + e.message)
                })
    }

    fun showQueue(isSuccess: Boolean, statusType: Int) {
        // vStatus acts as a connection light, green on success and red otherwise. STATUS_EVENT_CLR
        // never reaches this method because the listener handles it first. A successful unknown
        // status only turns the light green.
        if (isSuccess) {
            val vStatus = findViewById<View>(R.id.vStatus)
            vStatus?.setBackgroundColor(Color.GREEN)

            when(statusType){
                STATUS_INIT ,
                STATUS_EVENT_FIN,
                STATUS_EVENT_MVO ->{
                    updateLayout()
                }
                STATUS_EVENT ->{
                    updateLayout()
                    // Queued before playSound so that the call can poll it. If a sound is already
                    // playing, this one waits its turn.
                    callQueueList.offer(mAnnounce)
                    playSound()
                }
            }

        } else {
            // runOnUiThread runs the block at once when already on the UI thread, as it is when
            // called from the listener.
            runOnUiThread {
                val	vStatus = findViewById<View>(R.id.vStatus)
                vStatus?.setBackgroundColor(Color.RED)

                Log.e("QUEQMAIN", "STATUS_ERROR")
            }
        }
    }

    private fun updateLayout() {
        // An empty list resets every row to blank, as the clear-event path does.
        updateItemType(mCallQueueList.mInitArrayList)
    }

    // The parameter shadows the property of the same name. For example, a list of 3 gives row 0 as
    // calling with mCallingBgDrawable, rows 1 and 2 with their items and a null drawable, and rows
    // 3 to 7 blank with the normal background. Entries past the eighth are ignored.
    fun updateItemType(mCallQueueList: ArrayList<M_Call>?) {
        try {
            if (mCallQueueList != null && mCallQueueList.isNotEmpty()) {
                for ((index) in lastQueueViews.withIndex()) {
                    if (index < mCallQueueList.size) {
                        var drawable: Drawable? = null
                        val isCalling: Boolean = if (index == 0) {
                            drawable = mCallingBgDrawable
                            true
                        } else {
                            false
                        }
                        lastQueueViews[index].setContent(isCalling, mCallQueueList[index], drawable)
                    } else {
                        lastQueueViews[index].setContent(false, null, mNormalBgDrawable)
                    }
                }
            } else {
                for (queueView in lastQueueViews) {
                    queueView.setContent(false, null, mNormalBgDrawable)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun playSound() {
        // Only one Sound exists at a time. A completed sound clears the field and calls this
        // method again, so the queue drains in order. If a sound stops without completing, the
        // field stays set and later calls start nothing.
        if (callQueueList.size > 0 && sound == null) {
            sound = Sound(this, callQueueList.poll()).apply {
                setStopListener(object: Sound.OnSoundEndListener {
                    override fun onStop(isCompleted: Boolean) {
                        if(isCompleted) {
                            sound = null
                            playSound()
                        }
                    }
                })
                play()
            }
        }
    }

    // Color.parseColor throws on a malformed colour string. The catch then returns the drawable
    // without a tint. SRC_ATOP paints the colour over the drawable's opaque pixels only.
    private val mCallingBgDrawable: Drawable? by lazy {
        val drawable = ContextCompat.getDrawable(applicationContext, R.drawable.bg_current_queue_item)
        try {
            drawable?.colorFilter = PorterDuffColorFilter(Color.parseColor(GlobalVar.color_current_bg), PorterDuff.Mode.SRC_ATOP)
        } catch (e: Exception) {
            Log.e(tag, "error on getting calling bg drawable: ${e.message}")
        }
        drawable
    }

    private val mNormalBgDrawable: Drawable? by lazy {
        val drawable = ContextCompat.getDrawable(applicationContext, R.drawable.bg_normal_queue_item)
        try {
            drawable?.colorFilter = PorterDuffColorFilter(Color.parseColor(GlobalVar.color_other_bg), PorterDuff.Mode.SRC_ATOP)
        } catch (e: Exception) {
            Log.e(tag, "error on getting normal bg drawable: ${e.message}")
        }
        drawable
    }

    // Falls back to the color_white resource when color_text cannot be parsed.
    private val mColorText: Int by lazy {
        try {
            Color.parseColor(GlobalVar.color_text)
        } catch (e: Exception) {
            Log.e(tag, "error on getting color text: ${e.message}")
            ContextCompat.getColor(applicationContext, R.color.color_white)
        }
    }

    override fun onBackPressed() {
        // When this app is the default launcher, Back does not leave. It disconnects the socket
        // and opens LoginActivity instead.
        if (Tool.isAppDefaultLauncher(this)) {
            MainApplication.sCallWebSocketService?.disconnectAndClearInstances()

            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
            finish()
        } else super.onBackPressed()
    }

    override fun onDestroy() {
        // Calls still waiting for their announcement are dropped. In launcher mode the disconnect
        // happens only in onBackPressed. Here it is done only when the app is not the default
        // launcher.
        callQueueList.clear()
        if (!Tool.isAppDefaultLauncher(this)) {
            MainApplication.sCallWebSocketService?.disconnectAndClearInstances()
        }
        super.onDestroy()
    }


}
