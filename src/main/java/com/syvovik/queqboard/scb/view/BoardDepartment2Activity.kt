/*
 * Drives a two-panel queue board in which the left and right panels are each tied to one station
 * id read from Parameter.boxData, and each panel shows up to ten queue entries. onCreate builds
 * the screen and then subscribes to socket events from SocketViewModel. Each event either colours
 * the network indicator, clears the board, or splits the view model's queue list by station id
 * into queueBoardLeft and queueBoardRight before handing the event name to showQueue. showQueue
 * redraws one or both panels. For an announcement on either station, it also queues the call in
 * callQueueList, and playSound then announces calls one at a time through the single ExoPlayer.
 * The station ids must be set before the socket observer runs, because both the split and the
 * redraw compare against them.
 */
package com.syvovik.queqboard.scb.view

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.util.Pair
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.exoplayer2.SimpleExoPlayer
import com.syvovik.queqboard.scb.R
import com.syvovik.queqboard.scb.model.Queue
import com.syvovik.queqboard.scb.utility.Language
import com.syvovik.queqboard.scb.utility.Parameter
import com.syvovik.queqboard.scb.utility.Parameter.colorRoomBg
import com.syvovik.queqboard.scb.utility.Parameter.colorRoomBg2
import com.syvovik.queqboard.scb.utility.Parameter.colorRoomText
import com.syvovik.queqboard.scb.utility.Parameter.colorRoomText2
import com.syvovik.queqboard.scb.utility.Parameter.colorRoomTextCall
import com.syvovik.queqboard.scb.utility.Parameter.colorRoomTextCall2
import com.syvovik.queqboard.scb.utility.Parameter.colorRoomTextCallBg
import com.syvovik.queqboard.scb.utility.Parameter.colorRoomTextCallBg2
import com.syvovik.queqboard.scb.utility.Parameter.stationName
import com.syvovik.queqboard.scb.utility.Sound
import com.syvovik.queqboard.scb.view.dialog.DialogLanguageFragment
import com.syvovik.queqboard.scb.view.item.ItemQueueDepartment2
import com.syvovik.queqboard.scb.viewmodel.SocketViewModel
import java.util.ArrayList
import java.util.LinkedList
import timber.log.Timber

/**
 * Implements the language dialog's listener so that a language change can relabel the panels
 * without rebuilding the screen.
 */
class BoardDepartment2Activity : BaseActivity(), DialogLanguageFragment.LanguageChangeListener {


    /**
     * Built in onCreate, released in onDestroy, and handed to every Sound this activity creates.
     */
    private lateinit var player: SimpleExoPlayer

    /**
     * Non-null while an announcement is playing; playSound treats it as the busy flag.
     */
    private var sound: Sound? = null

    lateinit var viewModel: SocketViewModel

    /**
     * Both ids stay "0" unless initBoxData overwrites them. Every comparison calls toInt on them,
     * so they must hold integer text.
     */
    var stationIdLeft = "0"
    var stationIdRight = "0"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_board_department2)
        player = SimpleExoPlayer.Builder(this).build()
        initRunningText(findViewById(R.id.runningText))
        initViewColor()
        initBoardLabel()
        // Must run before initDepartmentTitle and initSocket, because the titles are looked up by
        // station id and the socket observer filters queues by the same ids.
        initBoxData()
        initDepartmentTitle()
        initAppVersion(findViewById(R.id.versionApp))
        initBoardTitle(tag, findViewById(R.id.boardTitle))
        initHospitalImage(tag, findViewById(R.id.hospitalLogo))
        initLogOutButton(findViewById(R.id.queqLogo))
        // Once per board, before its first resume: the socket's application lifecycle opens on an
        // activity resume it sees, and the socket then follows pause and resume by itself.
        initSocket()
        // viewModel is lateinit and is assigned inside initSocket, so this call depends on
        // initSocket having run on the line above.
        viewModel.pingSocket()
    }

    /**
     * Only the eight panel labels are rewritten here; department names and the other texts keep
     * the values set in onCreate.
     */
    override fun onLanguageChange() {

        initBoardLabel()

    }

    private fun initBoardLabel() {

        // Both rows of both panels get the same call label and room-type text from Language for
        // the current context.
        findViewById<TextView>(R.id.labelLeft1).text = Language.callQueue(this)
        findViewById<TextView>(R.id.labelLeft2).text = Language.callQueue(this)
        findViewById<TextView>(R.id.labelRight1).text = Language.callQueue(this)
        findViewById<TextView>(R.id.labelRight2).text = Language.callQueue(this)

        findViewById<TextView>(R.id.roomTypeLeft1).text = Language.roomType(this)
        findViewById<TextView>(R.id.roomTypeLeft2).text = Language.roomType(this)
        findViewById<TextView>(R.id.roomTypeRight1).text = Language.roomType(this)
        findViewById<TextView>(R.id.roomTypeRight2).text = Language.roomType(this)

    }

    private fun initSocket() {

        viewModel =
            ViewModelProviders.of(this).get(SocketViewModel::class.java)
        viewModel.connectWebSocket(this)
            .observe(this, object : Observer<Pair<String, Int>> {
                override fun onChanged(socketEvent: Pair<String, Int>) {

                    Timber.e("initSocket1 : " + socketEvent.first + "/" + socketEvent.second)

                    // Dispatches on the event name. Every name that is not ERROR, Connected or
                    // CLR, including FIN, INIT, MVO and EVENT, falls through to the rebuild
                    // branch.
                    when (socketEvent.first) {
                        "ERROR" -> {
                            findViewById<View>(R.id.networkStatus)?.setBackgroundColor(Color.RED)
                            // An error with second value 69 calls restartApplication. Any other
                            // error only turns the indicator red.
                            if (socketEvent.second == 69) {
                                restartApplication()
                            }
                            Timber.e("initSocket3 : " + socketEvent.first + "/" + socketEvent.second)
                        }
                        "Connected" -> {
                            findViewById<View>(R.id.networkStatus)?.setBackgroundColor(Color.GREEN)
                            Timber.e("initSocket2 : " + socketEvent.first + "/" + socketEvent.second)
                        }
                        "CLR" -> {
                            // Empties the board and redraws it blank, then passes the event's
                            // number to updateClearQueue.
                            runOnUiThread(object : Runnable {
                                override fun run() {
                                    clearCallQueueList()
                                    updateClearQueue(socketEvent.second)
                                }
                            })
                            Timber.e("initSocket4 : " + socketEvent.first + "/" + socketEvent.second)
                        }

                        else -> {

                            // Only the panel lists are cleared. Both are refilled from the view
                            // model's current list, so each such event replaces the board contents
                            // instead of adding to them.
                            clearQueueBoard()

                            findViewById<View>(R.id.networkStatus)?.setBackgroundColor(Color.GREEN)
                            mAnnounce = viewModel.queueAnnounce.value
                            // A null list from the view model becomes an empty one, so the loop
                            // adds nothing and both panels end up empty.
                            queueList = viewModel.queueList.value ?: ArrayList()

                            Timber.e("initSocket5 : " + socketEvent.first + "/" + socketEvent.second + " **" +queueList)

                            // Example: with ids "12" and "15", queues with s_id 12, 15, 12, 20
                            // give left two entries and right one, and the entry with 20 is
                            // dropped. The left id is tested first, so if both ids are equal every
                            // match goes left.
                            for (queue in queueList) {
                                if (queue.s_id == stationIdLeft.toInt()) {
                                    queueBoardLeft.add(queue)
                                    Timber.e("initSocket6 : " + socketEvent.first + "/" + socketEvent.second)
                                } else if (queue.s_id == stationIdRight.toInt()) {
                                    queueBoardRight.add(queue)
                                    Timber.e("initSocket7 : " + socketEvent.first + "/" + socketEvent.second)
                                }
                                Timber.e("initSocket8 : " + queue.s_id + "/" + (stationIdLeft.toInt()) + "/" + (stationIdRight.toInt()))
                            }
                            showQueue(socketEvent.first)
                        }
                    }
                }

            })

    }

    /**
     * FIN, INIT and MVO redraw both panels. EVENT may announce and redraw one panel. Any other
     * name leaves the freshly rebuilt lists undrawn until a later redraw.
     */
    fun showQueue(statusType: String) {


            when (statusType) {
                "FIN", "INIT", "MVO" -> {

                    Timber.e("showQueue1 : " + statusType)

                    initQueueList(null)

                }

                "EVENT" -> {

                    Timber.e("showQueue2 : " + statusType)

                    mAnnounce?.let {
                        Timber.e("showQueue3 : " + statusType)
                        // Announcements for any other station are ignored, with no sound and no
                        // redraw.
                        if (it.s_id == stationIdLeft.toInt() || it.s_id == stationIdRight.toInt()) {

                            Timber.e("showQueue4 : " + statusType)
                            // Queued even while another announcement is playing; the running
                            // Sound's finish listener picks it up later.
                            callQueueList.offer(it)
                            playSound()
                            initQueueList(it.s_id)
                        }
                    }


                }
            }

            Timber.e("showQueue5 : " + statusType)


    }

    // A null station id refreshes both boards
    private fun initQueueList(s_id: Int?) {

        // An Int? compared with an Int is true only on an equal value, so a null argument passes
        // solely through the second test.
        if ((s_id == stationIdLeft.toInt()) || s_id == null) {
            Timber.e("initQueueList1 : " + s_id + " , " + stationIdLeft)

            // Example: with three entries in queueBoardLeft, rows 0 to 2 get content, row 0 with
            // the leading flag set, and rows 3 to 9 are set empty. Entries past the tenth are
            // never shown.
            for ((i, textView) in itemQueueLeft.withIndex()) {
                if (i <= queueBoardLeft.lastIndex) {
                    Timber.e("initQueueList2 : " + s_id + " , " + stationIdLeft)
                    // Text colour is set only on filled rows; empty rows keep whatever colour they
                    // had before.
                    textView.setTextColor(Color.parseColor(colorRoomText))
                    textView.setContent(
                        i == 0,
                        queueBoardLeft[i],
                        colorRoomTextCallBg,
                        colorRoomTextCall
                    )
                } else {
                    Timber.e("initQueueList3 : " + s_id + " , " + stationIdLeft)

                    textView.setContent(false, null, colorRoomTextCallBg, colorRoomTextCall)
                }
            }
        }

        // When both ids are equal, one EVENT announcement satisfies both tests and redraws both
        // panels.
        if ((s_id == stationIdRight.toInt()) || s_id == null) {
            Timber.e("initQueueList4 : " + s_id + " , " + stationIdLeft)

            for ((i, textView) in itemQueueRight.withIndex()) {
                if (i <= queueBoardRight.lastIndex) {
                    Timber.e("initQueueList5 : " + s_id + " , " + stationIdLeft)
                    textView.setTextColor(Color.parseColor(colorRoomText2))
                    textView.setContent(
                        i == 0,
                        queueBoardRight[i],
                        colorRoomTextCallBg2,
                        colorRoomTextCall2
                    )
                } else {
                    Timber.e("initQueueList6 : " + s_id + " , " + stationIdLeft)
                    textView.setContent(false, null, colorRoomTextCallBg2, colorRoomTextCall2)
                }
            }
        }

    }

    /**
     * Clears queueList and both panel lists, then redraws every row empty. Pending announcements
     * in callQueueList are left untouched and still play.
     */
    fun clearCallQueueList() {
        queueList.clear()
        queueBoardLeft.clear()
        queueBoardRight.clear()
        initQueueList(null)
    }

    /**
     * No redraw happens here; the socket observer refills the lists and showQueue decides what to
     * draw.
     */
    fun clearQueueBoard() {
        queueBoardLeft.clear()
        queueBoardRight.clear()

    }

    private fun playSound() {
        // An empty queue returns at once, which is what ends the chain of finish-listener calls.
        if (callQueueList.size > 0) {
            // While a Sound is playing, a new call only stays queued, so at most one Sound exists
            // at a time.
            if (sound == null) {
                // poll removes the head, so calls are announced in the order they were offered.
                sound = Sound(this, callQueueList.poll(), player)
                sound?.apply {
                    setOnFinishListener(object : Sound.OnFinishListener {
                        override fun onFinish(isFinish: Boolean) {
                            // Clearing sound before recursing lets the next waiting call start.
                            // The queue drains one call per finished or failed announcement.
                            sound = null
                            this@BoardDepartment2Activity.playSound()
                        }
                    })
                }

                sound?.playSound()
            }
        }
    }

    override fun onDestroy() {
        // The player is released before the base class tears the activity down.
        player.release()
        super.onDestroy()
    }

    private fun initDepartmentTitle() {
        Log.d(tag, "Department Name : $stationName")

        // An id with no entry in stationNameById shows an empty title instead of failing.
        findViewById<TextView>(R.id.departmentLeft).text = Parameter.stationNameById[stationIdLeft] ?: ""
        findViewById<TextView>(R.id.departmentRight).text = Parameter.stationNameById[stationIdRight] ?: ""


        // Selected state is what lets a TextView with marquee ellipsizing scroll, if the layout
        // gives it one.
        findViewById<TextView>(R.id.departmentLeft).isSelected = true
        findViewById<TextView>(R.id.departmentRight).isSelected = true
    }

    private fun initBoxData() {
        Log.d(tag, "Box Data : ${Parameter.boxData}")

        // Example: "12/15" sets left to "12" and right to "15", and "12" alone leaves right at
        // "0". Segments after the second are ignored, and blank data keeps both defaults.
        if(Parameter.boxData.trim().isNotEmpty()){
            val arr = Parameter.boxData.split("/")
            stationIdLeft = arr[0]
            if(arr.size > 1) {
                stationIdRight = arr[1]
            }
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException on malformed colour strings, so every
     * Parameter colour must be valid. The left panel uses the plain colour names and the right
     * uses the ones ending in 2.
     */
    private fun initViewColor() {

        findViewById<TextView>(R.id.boardTitle).setTextColor(Color.parseColor(Parameter.colorText))
        findViewById<TextView>(R.id.runningText).setTextColor(Color.parseColor(colorRoomTextCall))

        findViewById<CardView>(R.id.cardBoardLeft).setCardBackgroundColor(Color.parseColor(colorRoomBg))
        findViewById<CardView>(R.id.cardBoardRight).setCardBackgroundColor(Color.parseColor(colorRoomBg2))
        findViewById<TextView>(R.id.departmentLeft).setTextColor(Color.parseColor(colorRoomText))
        findViewById<TextView>(R.id.departmentRight).setTextColor(Color.parseColor(colorRoomText2))

        findViewById<TextView>(R.id.labelLeft1).setTextColor(Color.parseColor(colorRoomTextCallBg))
        findViewById<TextView>(R.id.labelLeft2).setTextColor(Color.parseColor(colorRoomTextCallBg))
        findViewById<TextView>(R.id.roomTypeLeft1).setTextColor(Color.parseColor(colorRoomTextCallBg))
        findViewById<TextView>(R.id.roomTypeLeft2).setTextColor(Color.parseColor(colorRoomTextCallBg))

        findViewById<TextView>(R.id.labelRight1).setTextColor(Color.parseColor(colorRoomTextCallBg2))
        findViewById<TextView>(R.id.labelRight2).setTextColor(Color.parseColor(colorRoomTextCallBg2))
        findViewById<TextView>(R.id.roomTypeRight1).setTextColor(Color.parseColor(colorRoomTextCallBg2))
        findViewById<TextView>(R.id.roomTypeRight2).setTextColor(Color.parseColor(colorRoomTextCallBg2))

    }

    /**
     * Passed to Log and to the base class's title and logo setup.
     */
    private val tag = BoardDepartment2Activity::class.java.simpleName

    var queueList = ArrayList<Queue>()
    /**
     * Starts as an empty Queue and is replaced by the view model's announcement on each rebuild
     * event, possibly with null.
     */
    var mAnnounce: Queue? = Queue()

    var queueBoardLeft = ArrayList<Queue>()
    var queueBoardRight = ArrayList<Queue>()

    /**
     * FIFO of announcements waiting for playback. It is filled by showQueue and drained by
     * playSound.
     */
    private val callQueueList = LinkedList<Queue>()

    /**
     * Resolution is deferred with lazy because findViewById only works after setContentView. The
     * first use comes from the socket observer, which is registered at the end of onCreate.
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
            findViewById<ItemQueueDepartment2>(R.id.itemQueue9)
        )
    }

    /**
     * Right-panel counterpart of itemQueueLeft, with the same ten rows and the same deferred
     * lookup.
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
            findViewById<ItemQueueDepartment2>(R.id.itemQueue9Right)
        )
    }

}
