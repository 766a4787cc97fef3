/*
 * Runs a two-column queue board in which each column shows the called queues of one station. At
 * creation it reads its layout settings from GlobalVar and splits box_data into the left and right
 * station ids. It then opens the call web socket. Each callback is handled on the UI thread. A
 * callback either clears every list and reports the cleared id to the server, or it re-reads the
 * shared SavedInstance map, splits the full queue list into the two column lists and redraws them.
 * Event callbacks also queue the announced call in callQueueList, and playSound plays those
 * announcements one at a time.
 */
package com.syvovik.queqboard.scb.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.syvovik.queqboard.scb.AES256.deleteFileAuth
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
import com.syvovik.queqboard.scb.item.ItemQueueDepartment2
import com.syvovik.queqboard.scb.model.M_Call
import com.syvovik.queqboard.scb.model.M_Id
import com.syvovik.queqboard.scb.model.P_Init
import com.syvovik.queqboard.scb.service.CallWebSocketService
import com.syvovik.queqboard.scb.service.GlobalVar
import com.syvovik.queqboard.scb.service.Sound
import com.syvovik.queqboard.scb.service.SavedInstance
import com.syvovik.queqboard.scb.service.getVersionText
import com.syvovik.queqboard.scb.service.updateClearQueue

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.LinkedList

class BoardStyleDepartment2Activity : AppCompatActivity() {

    /**
     * Non-null while an announcement is playing; playSound treats null as idle, so at most one
     * Sound is started at a time.
     */
    private var sound: Sound? = null

    /**
     * Default label, replaced in initRoomType before any view shows it.
     */
    private var roomType = "ห้อง"

    /**
     * Kept as strings and parsed with toInt() at every use, so a non-numeric id from box_data
     * throws in the socket callback and in initQueueList; both stay "0" when box_data is blank.
     */
    internal var stationIdLeft = "0"
    internal var stationIdRight = "0"
    private val screenSize = Point()

    /**
     * Last full list read from SavedInstance; replaced on each non-clear callback that carries it
     * and emptied by clearCallQueueList.
     */
    internal var queueList = P_Init()
    /**
     * Replaced only when the map holds KEY_ANNOUNCE_QUEUE, and the as? cast yields null for
     * another type; without the key the previous call is kept, so a later STATUS_EVENT announces
     * it again.
     */
    internal var mAnnounce: M_Call? = M_Call()

    /**
     * Per-column subsets of queueList, rebuilt from scratch on every list update and cleared on a
     * clear event.
     */
    internal var queueBoardLeft = P_Init()
    internal var queueBoardRight = P_Init()
    /**
     * FIFO of calls waiting to be spoken: showQueue offers at the tail and playSound polls from
     * the head.
     */
    private val callQueueList = LinkedList<M_Call>()
    private val tag = javaClass.simpleName
    /**
     * Resolved on first access, which must come after setContentView. Slot i shows entry i of
     * queueBoardLeft, so with ten slots any call past index 9 is not shown.
     */
    private val itemQueueLeft by lazy {
        arrayOf(
            findViewById<ItemQueueDepartment2>(R.id.itemQueue0),
            findViewById<ItemQueueDepartment2>(R.id.itemQueue1),
            findViewById<ItemQueueDepartment2>(R.id.itemQueue2),
            findViewById<ItemQueueDepartment2>(R.id.itemQueue3),
            findViewById<ItemQueueDepartment2>(R.id.itemQueue4),
            findViewById<ItemQueueDepartment2>(R.id.itemQueue5),
            findViewById<ItemQueueDepartment2>(R.id.itemQueue6),
            findViewById<ItemQueueDepartment2>(R.id.itemQueue7),
            findViewById<ItemQueueDepartment2>(R.id.itemQueue8),
            findViewById<ItemQueueDepartment2>(R.id.itemQueue9),
        )
    }
    /**
     * Same ten-slot mapping for queueBoardRight.
     */
    private val itemQueueRight by lazy {
        arrayOf(
            findViewById<ItemQueueDepartment2>(R.id.itemQueue0Right),
            findViewById<ItemQueueDepartment2>(R.id.itemQueue1Right),
            findViewById<ItemQueueDepartment2>(R.id.itemQueue2Right),
            findViewById<ItemQueueDepartment2>(R.id.itemQueue3Right),
            findViewById<ItemQueueDepartment2>(R.id.itemQueue4Right),
            findViewById<ItemQueueDepartment2>(R.id.itemQueue5Right),
            findViewById<ItemQueueDepartment2>(R.id.itemQueue6Right),
            findViewById<ItemQueueDepartment2>(R.id.itemQueue7Right),
            findViewById<ItemQueueDepartment2>(R.id.itemQueue8Right),
            findViewById<ItemQueueDepartment2>(R.id.itemQueue9Right),
        )
    }

    /**
     * Order matters: initBoxData must set the station ids before initDepartmentTitle looks up
     * names by id, and before callWebSocket starts delivering updates that are split by those ids.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_board_style_department2)
        initHospitalLogo()
        initLogOutButton()
        initRunningText()
        initBoardTitle()
        initVersionApp()
        initViewColor()
        initRoomType()
        initBoxData()
        initDepartmentTitle()
        callWebSocket()
    }

    /**
     * Only "lane" and "blank" change the label; any other room_type, including an empty one, keeps
     * the default. "blank" gives an empty label, so the four labels show nothing.
     */
    private fun initRoomType() {
        roomType =
            when (GlobalVar.room_type) {
                "lane" -> "ช่อง"
                "blank" -> ""
                else -> "ห้อง"
            }

        findViewById<TextView>(R.id.roomTypeLeft1).text = roomType
        findViewById<TextView>(R.id.roomTypeLeft2).text = roomType
        findViewById<TextView>(R.id.roomTypeRight1).text = roomType
        findViewById<TextView>(R.id.roomTypeRight2).text = roomType
    }

    private fun callWebSocket() {
        // The service is stored in MainApplication so that logout, onBackPressed and onDestroy can
        // disconnect it. Both branches are posted with runOnUiThread because they change views and
        // the lists the drawing code reads.
        MainApplication.sCallWebSocketService = CallWebSocketService.callWebSocket(object : CallWebSocketService.CallBackWebSocketListener {
            override fun onResponse(isSuccess: Boolean, statusType: Int, idClear: Int) {
                // Clear event: empties every list and blanks both columns, then reports idClear to
                // the server. Calls already waiting in callQueueList are still announced.
                if (statusType == STATUS_EVENT_CLR)
                    runOnUiThread {
                        clearCallQueueList()
                        callApiUpdateProcess(idClear)
                    }
                else {
                    runOnUiThread {
                        // Each key is checked on its own; a callback without KEY_BOARD_QUEUELIST
                        // leaves both columns as they were and still reaches showQueue.
                        if (SavedInstance.map.containsKey(KEY_ANNOUNCE_QUEUE))
                            mAnnounce = SavedInstance.map[KEY_ANNOUNCE_QUEUE] as? M_Call
                        if (SavedInstance.map.containsKey(KEY_BOARD_QUEUELIST)) {
                            // The column lists are emptied before the new split, or calls from the
                            // previous update would appear twice.
                            clearQueueBoard()
                            // A hard cast, unlike the as? above, so a value of another type throws
                            // ClassCastException.
                            queueList = SavedInstance.map[KEY_BOARD_QUEUELIST] as P_Init
                            // Split the called queues between the left and right station boards
                            for (call in queueList.mInitArrayList)
                                // A call goes left when its s_id equals the left id and its status
                                // contains "Call" or the Thai marker; calls from other stations or
                                // with other statuses are dropped. Example: box_data 3/5 and a
                                // call with s_id 5 and status "Call" goes right. If both ids are
                                // equal, the else-if sends every match left. Source order is kept,
                                // so the first match fills slot 0.
                                if (call.s_id == stationIdLeft.toInt() &&
                                    (call.status.contains("Call") || call.status.contains("เรียกตรวจ")))
                                    queueBoardLeft.mInitArrayList.add(call)
                                else if (call.s_id == stationIdRight.toInt() &&
                                    (call.status.contains("Call") || call.status.contains("เรียกตรวจ")))
                                    queueBoardRight.mInitArrayList.add(call)
                        }
                        showQueue(isSuccess, statusType)
                    }
                }
            }
        })
    }

    /**
     * isSuccess false turns the indicator red and leaves the board as it is. STATUS_INIT, FIN and
     * MVO redraw both columns. STATUS_EVENT queues the announcement, starts playback and redraws
     * only the announced station's column. Any other status only turns the indicator green.
     */
    internal fun showQueue(isSuccess: Boolean, statusType: Int) {
        if (isSuccess) {
            findViewById<View>(R.id.networkStatus)?.setBackgroundColor(Color.GREEN)
            when (statusType) {
                STATUS_INIT, STATUS_EVENT_FIN, STATUS_EVENT_MVO -> initQueueList(null)
                STATUS_EVENT -> {
                    // Local copy so the null check holds for the offer; nothing is queued or
                    // redrawn when no announcement has ever arrived.
                    val announce = mAnnounce
                    if (announce != null) {
                        callQueueList.offer(announce)
                        playSound()
                        // Redraws only the column whose id equals the call's s_id; a call for
                        // neither station redraws nothing.
                        initQueueList(mAnnounce?.s_id)
                    }
                }
            }
        } else {
            Log.e(tag, "STATUS_ERROR")
            findViewById<View>(R.id.networkStatus)?.setBackgroundColor(Color.RED)
        }
    }

    /**
     * Null redraws both columns. Example: with three left calls, slots 0 to 2 are filled, slot 0
     * gets the highlight flag, and slots 3 to 9 get null content. Text color is set only on filled
     * slots, and Color.parseColor throws on a malformed color string.
     */
    private fun initQueueList(s_id: Int?) {
        val leftId = stationIdLeft.toInt()
        if ((s_id != null && s_id == leftId) || s_id == null) {
            itemQueueLeft.forEachIndexed { index, department ->
                if (index <= queueBoardLeft.mInitArrayList.lastIndex) {
                    department.setTextColor(Color.parseColor(GlobalVar.color_room_text))
                    department.setContent(
                        index == 0,
                        queueBoardLeft.mInitArrayList[index],
                        GlobalVar.color_room_text_call_bg,
                        GlobalVar.color_room_text_call
                    )
                } else
                    department.setContent(
                        false,
                        null,
                        GlobalVar.color_room_text_call_bg,
                        GlobalVar.color_room_text_call
                    )
            }
        }
        // The right column uses the "2" color settings in place of the left ones.
        val rightId = stationIdRight.toInt()
        if ((s_id != null && s_id == rightId) || s_id == null) {
            itemQueueRight.forEachIndexed { index, department ->
                if (index <= queueBoardRight.mInitArrayList.lastIndex) {
                    department.setTextColor(Color.parseColor(GlobalVar.color_room_text2))
                    department.setContent(
                        index == 0,
                        queueBoardRight.mInitArrayList[index],
                        GlobalVar.color_room_text_call_bg2,
                        GlobalVar.color_room_text_call2
                    )
                } else
                    department.setContent(
                        false,
                        null,
                        GlobalVar.color_room_text_call_bg2,
                        GlobalVar.color_room_text_call2
                    )
            }
        }
    }

    /**
     * Also empties queueList and redraws both columns blank. callQueueList is not touched, so
     * pending announcements still play.
     */
    internal fun clearCallQueueList() {
        queueList.mInitArrayList.clear()
        queueBoardLeft.mInitArrayList.clear()
        queueBoardRight.mInitArrayList.clear()
        initQueueList(null)
    }

    /**
     * Runs updateClearQueue on the io scheduler and logs its return code and message on the main
     * thread. Success and error are both only logged, and the board does not change.
     */
    @SuppressLint("CheckResult")
    internal fun callApiUpdateProcess(idClear: Int) {
        Flowable.fromCallable {
            // The request body is the Gson JSON of M_Id built from idClear.
            val json = Gson().toJson(M_Id(idClear))
            updateClearQueue(json)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ mr ->
                Log.d(tag, "UpdateProcess return_code: ${mr?.return_code} return_message: ${mr?.return_message}")
            }, { e ->
                Log.e(tag, e.message)
            })
    }

    /**
     * Empties only the column lists; the caller replaces queueList right after.
     */
    internal fun clearQueueBoard() {
        queueBoardLeft.mInitArrayList.clear()
        queueBoardRight.mInitArrayList.clear()
    }

    /**
     * Starts only when idle and something is queued. When the Sound reports ended, the slot is
     * freed and the next call is polled, so the queue drains one call at a time. Example: three
     * events in quick succession play the first at once and the other two in turn. An onStop with
     * ended false leaves sound set, and no later call is started.
     */
    private fun playSound() {
        if (callQueueList.size > 0 && sound == null) {
            sound = Sound(this@BoardStyleDepartment2Activity, callQueueList.poll())
            sound?.setStopListener(object : Sound.OnSoundEndListener {
                override fun onStop(ended: Boolean) {
                    if (ended) {
                        sound = null
                        playSound()
                    }
                }
            })
            sound?.play()
        }
    }

    private fun initDepartmentTitle() {
        Log.d(
            tag, "Department Name : ${GlobalVar.stationName}")
        // Per-station names are used only when the map has at least two entries; an id missing
        // from it shows an empty header. Otherwise both headers show the single stationName.
        if (GlobalVar.stationNameById.isNotEmpty() && GlobalVar.stationNameById.size > 1) {
            findViewById<TextView>(R.id.departmentLeft).text =
                GlobalVar.stationNameById[stationIdLeft] ?: ""
            findViewById<TextView>(R.id.departmentRight).text =
                GlobalVar.stationNameById[stationIdRight] ?: ""

        } else {
            findViewById<TextView>(R.id.departmentLeft).text = GlobalVar.stationName
            findViewById<TextView>(R.id.departmentRight).text = GlobalVar.stationName
        }
    }

    private fun initBoardTitle() {
        Log.d(
            tag, "Board Title  : ${GlobalVar.board_title}"
        )
        findViewById<TextView>(R.id.boardTitle).text = GlobalVar.board_title.trim()
        findViewById<TextView>(R.id.boardTitle).isSelected = true
    }

    private fun initBoxData() {
        Log.d(tag, "Box Data  : ${GlobalVar.box_data}"
        )
        // box_data is read as "left/right", for example "3/5", spaces around the ids dropped. A
        // blank value keeps both ids at "0". A value without "/" makes it[1] throw.
        if (GlobalVar.box_data.trim().isNotEmpty()) {
            // Segments after the second are ignored, so "3/5/7" gives left 3 and right 5.
            GlobalVar.box_data.split("/").also {
                stationIdLeft = it[0].trim()
                stationIdRight = it[1].trim()
            }
        }
    }

    private fun initLogOutButton() {
        // A long press on the logo opens a confirmation. Yes deletes the stored auth, disconnects
        // the socket and returns to LoginActivity.
        findViewById<ImageView>(R.id.queqLogo).setOnLongClickListener {
            // No just dismisses the dialog; only Yes clears GlobalVar.auth and the stored file.
            AlertDialog.Builder(this)
                .setTitle("Logout")
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes) { _, _ ->
                    deleteFileAuth()
                    GlobalVar.auth = ""
                    MainApplication.sCallWebSocketService?.disconnectAndClearInstances()
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }
                .show()
            // Returning true consumes the long press, so no click is delivered after it.
            return@setOnLongClickListener true
        }
    }

    private fun initHospitalLogo() {
        // Shows ic_loading while placeUrl loads into the hospital logo view.
        Glide.with(this)
            .load(GlobalVar.placeUrl)
            .apply(
                RequestOptions()
                    .centerCrop()
                    .centerInside()
                    .placeholder(R.drawable.ic_loading)
            )
            .into(findViewById<ImageView>(R.id.hospitalLogo))
    }

    private fun initVersionApp() {
        // The text comes from getVersionText for the configured serverType.
        findViewById<TextView>(R.id.versionApp).text = getVersionText(GlobalVar.serverType)
    }

    /**
     * The left column uses the base color settings and the right column uses the "2" ones.
     * Color.parseColor throws on a malformed string, so a bad color setting makes onCreate fail.
     */
    private fun initViewColor() {

        findViewById<TextView>(R.id.boardTitle).setTextColor(
            Color.parseColor(GlobalVar.color_text)
        )
        findViewById<TextView>(R.id.runningText).setTextColor(
            Color.parseColor(GlobalVar.color_room_text_call)
        )

        findViewById<CardView>(R.id.cardBoardLeft).setCardBackgroundColor(
            Color.parseColor(GlobalVar.color_room_bg)
        )
        findViewById<CardView>(R.id.cardBoardRight).setCardBackgroundColor(
            Color.parseColor(GlobalVar.color_room_bg2)
        )

        findViewById<TextView>(R.id.departmentLeft).setTextColor(
            Color.parseColor(GlobalVar.color_room_text)
        )
        findViewById<TextView>(R.id.departmentRight).setTextColor(
            Color.parseColor(GlobalVar.color_room_text2)
        )
        findViewById<TextView>(R.id.labelLeft1).setTextColor(
            Color.parseColor(GlobalVar.color_room_text_call_bg)
        )
        findViewById<TextView>(R.id.labelLeft2).setTextColor(
            Color.parseColor(GlobalVar.color_room_text_call_bg)
        )
        findViewById<TextView>(R.id.roomTypeLeft1).setTextColor(
            Color.parseColor(GlobalVar.color_room_text_call_bg)
        )
        findViewById<TextView>(R.id.roomTypeLeft2).setTextColor(
            Color.parseColor(GlobalVar.color_room_text_call_bg)
        )

        findViewById<TextView>(R.id.labelRight1).setTextColor(
            Color.parseColor(GlobalVar.color_room_text_call_bg2)
        )
        findViewById<TextView>(R.id.labelRight2).setTextColor(
            Color.parseColor(GlobalVar.color_room_text_call_bg2)
        )
        findViewById<TextView>(R.id.roomTypeRight1).setTextColor(
            Color.parseColor(GlobalVar.color_room_text_call_bg2)
        )
        findViewById<TextView>(R.id.roomTypeRight2).setTextColor(
            Color.parseColor(GlobalVar.color_room_text_call_bg2)
        )
    }

    /**
     * Widens the view to its current width plus 100 px, then runs initRunningText again. That
     * registers a new one-shot layout check, so widening repeats until the text fits and scrolling
     * starts. Example: an 800 px view becomes 900 px, and the check runs again after the next
     * layout.
     */
    private fun addRunningTextWidth(width: Int) {
        findViewById<TextView>(R.id.runningText).layoutParams.width = width + 100
        findViewById<TextView>(R.id.runningText).requestLayout()
        initRunningText()
    }

    /**
     * Measures the text with the view's own paint. Returns true when the text is taller or wider
     * than the view, which sends initRunningText to widen the view instead of scrolling.
     */
    private fun isViewLargeOverScreen() = with(Rect()) {
        findViewById<TextView>(R.id.runningText).paint.getTextBounds(
            findViewById<TextView>(R.id.runningText).text.toString(), 0,
            findViewById<TextView>(R.id.runningText).text.toString().length, this
        )

        height() > findViewById<TextView>(R.id.runningText).height ||
                width() > findViewById<TextView>(R.id.runningText).width
    }

    /**
     * Slides the view horizontally from +animationLength to -animationLength. Duration is 175 ms
     * per trimmed character plus 22222 ms; for example, 40 characters take 7000 + 22222 = 29222
     * ms.
     */
    private fun startRunningText(animationLength: Float) {
        findViewById<TextView>(R.id.runningText).startAnimation(
                TranslateAnimation(
                    animationLength, -animationLength, 0f, 0f
                ).apply {
                    duration = (175 * GlobalVar.running_text.trim().length) + 22222.toLong()
                    interpolator = LinearInterpolator()
                    setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationRepeat(animation: Animation?) = Unit
                        override fun onAnimationStart(animation: Animation?) {
                            // Forces the view visible each time a pass starts.
                            if (findViewById<TextView>(R.id.runningText).visibility != View.VISIBLE)
                                findViewById<TextView>(R.id.runningText).visibility = View.VISIBLE
                        }

                        // Restart the scroll so the text loops forever
                        override fun onAnimationEnd(animation: Animation?) {
                            startRunningText(animationLength)
                        }
                    })
                })
    }

    private fun initRunningText() {
        // screenSize is refreshed on each call and read when the scroll distance is computed.
        windowManager.defaultDisplay.getSize(screenSize)
        findViewById<TextView>(R.id.runningText).text = GlobalVar.running_text.trim()
        findViewById<TextView>(R.id.runningText).isSelected = true
        findViewById<TextView>(R.id.runningText).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed on first delivery, so each initRunningText call gets exactly one layout
                // check.
                findViewById<TextView>(R.id.runningText).viewTreeObserver.removeOnGlobalLayoutListener(this)
                if (isViewLargeOverScreen())
                    addRunningTextWidth(findViewById<TextView>(R.id.runningText).width)
                else
                    startRunningText((findViewById<TextView>(R.id.runningText).width + screenSize.x) / 2f)
            }
        })
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Screen flags are reapplied on every focus gain, such as after the logout dialog closes,
        // so the screen stays on and the bars stay hidden.
        if (hasFocus)
            initScreenFlags()
    }

    private fun initScreenFlags() {
        window.addFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        // From KITKAT the immersive and layout-stable flags are added; older versions get only the
        // hide and fullscreen flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            window.decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_IMMERSIVE
                    )
        else
            window.decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    }

    override fun onBackPressed() {
        // As default launcher, Back disconnects the socket and returns to LoginActivity instead of
        // leaving the app; otherwise the default Back handling runs.
        if (Tool.isAppDefaultLauncher(this)) {
            if (MainApplication.sCallWebSocketService != null)
                MainApplication.sCallWebSocketService?.disconnectAndClearInstances()
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        } else super.onBackPressed()
    }

    override fun onDestroy() {
        // Calls still waiting for their announcement are dropped. In launcher mode the socket is
        // not disconnected here; onBackPressed and the logout handle that case.
        callQueueList.clear()
        if (!Tool.isAppDefaultLauncher(this))
            if (MainApplication.sCallWebSocketService != null)
                MainApplication.sCallWebSocketService?.disconnectAndClearInstances()
        super.onDestroy()
    }

}
