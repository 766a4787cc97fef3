/*
 * Runs a two-station pharmacy queue board: each side shows the queues of one station id, taken
 * from box data, in a horizontally paging list with its own page label. Socket events arrive
 * through the SocketViewModel LiveData as tag and code pairs, and initSocket routes them to the
 * network dot, to clearing, or to a list refresh plus announcement queueing. Announcements for
 * either station wait in callQueueList and play one at a time through the shared player. Two Rx
 * timers add to compositeDisposable: one pages both lists every pageSec seconds, the other ticks
 * the clock each second, and the scroll listener keeps labels and wrap-around in step after each
 * page move.
 */
package com.syvovik.queqboard.scb.view

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.SimpleExoPlayer
import com.syvovik.queqboard.scb.R
import com.syvovik.queqboard.scb.model.Queue
import com.syvovik.queqboard.scb.utility.CustomSpeedLinearLayoutManager
import com.syvovik.queqboard.scb.utility.Parameter
import com.syvovik.queqboard.scb.utility.Sound
import com.syvovik.queqboard.scb.view.adapter.Pharmacy2LeftAdapter
import com.syvovik.queqboard.scb.view.adapter.Pharmacy2RightAdapter
import com.syvovik.queqboard.scb.viewmodel.SocketViewModel
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.Locale
import java.util.concurrent.TimeUnit

class BoardPharmacy2Activity : BaseActivity() {
    internal var boardIdLeft = 0                                                                           // ID ช่องฝั่งซ้าย
    /**
     * Stays 0 when box data holds a single id, so the right side then shows only queues whose s_id
     * is 0.
     */
    internal var boardIdRight = 0                                                                          // ID ช่องฝั่งขวา
    /**
     * Filled at the tail by the EVENT branch of initSocket and drained from the head by playSound,
     * so announcements play in arrival order.
     */
    internal val callQueueList = LinkedList<Queue>()                                                    // รายการคิว ที่ถูกส่งมาเพื่อแสดงเสียง ทีละรายการ
    private var sound: Sound? = null                                                                                 // สิ้งที่ทำหน้าที่เล่นเสียงคิว ทีละคิว
    internal lateinit var viewModel: SocketViewModel                                                                 // ViewModel ที่มีหน้าที่รับ Event ที่มาจาก Websocket
    /**
     * Built once in onCreate, handed to every Sound, and released in onDestroy.
     */
    private lateinit var player: SimpleExoPlayer                                                           // Media Player เล่นเสียง

    private val adapterLeft : Pharmacy2LeftAdapter by lazy {
        Pharmacy2LeftAdapter()
    }

    private val adapterRight : Pharmacy2RightAdapter by lazy {
        Pharmacy2RightAdapter()
    }

    /**
     * Each RecyclerView needs its own layout manager; these are also read for the current position
     * by paging, labels and wrap-around.
     */
    private val layoutManagerLeft : CustomSpeedLinearLayoutManager by lazy {
        CustomSpeedLinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
    }

    private val layoutManagerRight : CustomSpeedLinearLayoutManager by lazy {
        CustomSpeedLinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
    }

    /**
     * One listener serves both lists: whenever either settles, both page labels are refreshed and
     * any side resting on its last item jumps back to the start.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                updatePageTitle()
                isLastItem()
            }
        }
    }

    /* LifeCycel Methods */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById below.
        setContentView(R.layout.activity_board_pharmacy2)

        player = SimpleExoPlayer.Builder(this).build()
        // Must run before initView, because the titles are looked up by the board ids it sets.
        initBoxData()
        initHospitalImage(this.javaClass.simpleName , findViewById(R.id.hospitalLogo))
        initView()
        initAutoScrollBoardAndClock()
        initAppVersion(findViewById(R.id.version))
        initLogOutButton(findViewById(R.id.logoutButton))
        // Once per board, before its first resume: the socket's application lifecycle opens on an
        // activity resume it sees, and the socket then follows pause and resume by itself.
        initSocket()
        viewModel.pingSocket()                                                                             // Ping Socket
    }

    /* Init Methods */

    // ตั้งค่า บอร์ด
    private fun initView () {
        // TextView only scrolls marquee text while selected, so both titles are marked selected.
        findViewById<TextView>(R.id.board_title_left).isSelected = true
        findViewById<TextView>(R.id.board_title_right).isSelected = true

        findViewById<RecyclerView>(R.id.board_item_left).adapter = adapterLeft
        findViewById<RecyclerView>(R.id.board_item_right).adapter = adapterRight
        findViewById<RecyclerView>(R.id.board_item_left).layoutManager = layoutManagerLeft
        findViewById<RecyclerView>(R.id.board_item_right).layoutManager = layoutManagerRight
        findViewById<RecyclerView>(R.id.board_item_left).addOnScrollListener(scrollListener)
        findViewById<RecyclerView>(R.id.board_item_right).addOnScrollListener(scrollListener)

        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so the
        // Parameter colors must be valid color strings.
        findViewById<TextView>(R.id.board_page_left).setTextColor(Color.parseColor(Parameter.colorRoomText))
        findViewById<TextView>(R.id.board_page_right).setTextColor(Color.parseColor(Parameter.colorRoomText2))
        findViewById<TextView>(R.id.board_title_left).setTextColor(Color.parseColor(Parameter.colorRoomText))
        findViewById<TextView>(R.id.board_title_right).setTextColor(Color.parseColor(Parameter.colorRoomText2))
        findViewById<ConstraintLayout>(R.id.board_bg_left).setBackgroundColor(Color.parseColor(Parameter.colorRoomBg))
        findViewById<ConstraintLayout>(R.id.board_bg_right).setBackgroundColor(Color.parseColor(Parameter.colorRoomBg2))
        // Titles are looked up by the id as a string; an id with no entry shows an empty title.
        findViewById<TextView>(R.id.board_title_left).text = Parameter.stationNameById[boardIdLeft.toString()] ?: ""
        findViewById<TextView>(R.id.board_title_right).text = Parameter.stationNameById[boardIdRight.toString()] ?: ""
    }

    // เช็คว่าไถหน้อจอมาถึงจบหรือยัง
    private fun isLastItem () {
        // Jumps without animation back to position 0 once the first visible item is the last one,
        // for example position 4 of 5 items; with an empty list both sides are -1, so it also
        // scrolls to 0.
        if (layoutManagerLeft.findFirstVisibleItemPosition() == (adapterLeft.itemCount - 1)) {
                layoutManagerLeft.scrollToPosition(0)
        }

        if (layoutManagerRight.findFirstVisibleItemPosition() == (adapterRight.itemCount - 1)) {
                layoutManagerRight.scrollToPosition(0)
        }
    }

    // อัพเดท รายการคิว และ แสดงจำนวนหน้า ทั้งสอง จอ
    internal fun updateQueueList(list : ArrayList<Queue>) {
        // Each side gets the received list in reverse order, keeping only queues whose s_id
        // matches its board id.
        adapterLeft.updateQueueList(list.reversed().filter { it.s_id == boardIdLeft })
        adapterRight.updateQueueList(list.reversed().filter { it.s_id == boardIdRight })
        // Both lists are fully rebound, then the page labels are recomputed from the new counts.
        adapterLeft.notifyDataSetChanged()
        adapterRight.notifyDataSetChanged()
        updatePageTitle()
    }

    // อัพเดท จำนวนหน้า
    private fun updatePageTitle() {
        // Worked case with 4 items: positions 0, 1, 2 read 1/3, 2/3, 3/3, and position 3 gives
        // current 4, equal to itemCount, so it reads 1/3 again, matching the jump to 0 in
        // isLastItem; an empty or one-item list reads 1/1.
        val lastIndexLeft = if (adapterLeft.itemCount > 1) {
            adapterLeft.itemCount - 1
        } else {
            1
        }

        val lastIndexRight = if (adapterRight.itemCount > 1) {
            adapterRight.itemCount - 1
        } else {
            1
        }

        // findFirstVisibleItemPosition returns -1 when nothing is visible, which is shown as page
        // 1.
        val currentPositionLeft = if (layoutManagerLeft.findFirstVisibleItemPosition() == -1) {
            1
        } else {
            layoutManagerLeft.findFirstVisibleItemPosition() + 1
        }

        val currentPositionRight = if (layoutManagerRight.findFirstVisibleItemPosition() == -1) {
            1
        } else {
            layoutManagerRight.findFirstVisibleItemPosition() + 1
        }

        findViewById<TextView>(R.id.board_page_left).text = "${(if (currentPositionLeft == adapterLeft.itemCount) {
            1
        } else {
            currentPositionLeft
        })}/$lastIndexLeft"

        findViewById<TextView>(R.id.board_page_right).text = "${(if (currentPositionRight == adapterRight.itemCount) {
            1
        } else {
            currentPositionRight
        })}/${(lastIndexRight)}"
    }

    // ตั้งค่า Websocket กับดักฟัง Event ต่างๆ ที่ส่งมา
    private fun initSocket () {
        // The ViewModel is scoped to this activity, and the LiveData is observed with the activity
        // as lifecycle owner.
        viewModel = ViewModelProviders.of(this).get(SocketViewModel::class.java)
        viewModel.connectWebSocket(this).observe(this, Observer {
            // The first value is a tag string and the second a nullable Int code.
            when (it.first) {
                "ERROR" -> {
                    setNetworkStatus(false)

                    if (it.second != null) {
                        when (it.second!!) {
                            // Only code 69 restarts the application; any other error code only
                            // turns the network dot red.
                            69 -> {
                                restartApplication()
                            }
                        }
                    }
                }

                "Connected" -> {
                    setNetworkStatus(true)
                }

                "CLR" -> {
                    runOnUiThread {
                        updateQueueList(arrayListOf())                                                     // อัพเดทบอร์ดคิว
                        updateClearQueue(it.second)                                                     // ล้างคิว มูลค่า คิว ต่างๆ
                    }
                }
                else -> {
                    // Any tag other than ERROR, Connected and CLR, EVENT included, marks the link
                    // up and redraws both boards from the ViewModel's list, empty when it holds
                    // none.
                    setNetworkStatus(true)
                    updateQueueList(viewModel.queueList.value ?: arrayListOf())                                            // อัพเดทบอร์ดคิว

                    if (it.first == "EVENT") {
                        // Only the latest announcement for one of this board's two stations is
                        // queued; playSound then starts it at once if nothing is playing.
                        viewModel.queueAnnounce.value?.let {
                            if (it.s_id == boardIdLeft || it.s_id == boardIdRight) {
                                callQueueList.offer(it)
                                playSound()                                                         // เล่นเสียง
                            }
                        }
                    }
                }
            }
        })
    }

    // อัพเดท สถานะ network
    internal fun setNetworkStatus(isConnected: Boolean) {
        // The networkStatus view's background must be a GradientDrawable, or the cast below throws
        // ClassCastException.
        val color = if (isConnected) {
            R.color.green_dark
        } else {
            R.color.red_dark
        }

        (findViewById<View>(R.id.networkStatus).background as GradientDrawable).setColor(ContextCompat.getColor(this, color))
    }

    // รับค่า ID ช่องจอ ที่ ถูกส่งมาจาก BoxData เพื่อแสดงเฉพาะช่องที่ ต้อง
    private fun initBoxData () {
        // Box data reads as left/right ids: "3/7" gives left 3 and right 7, "3" gives left 3 and
        // right 0, and blank leaves both 0; a part that is not a number makes toInt throw
        // NumberFormatException.
        log(this.javaClass.simpleName, "Box Data : ${Parameter.boxData}")
        if (Parameter.boxData.trim().isNotEmpty()) {
            val data = Parameter.boxData.split("/")
            boardIdLeft = data[0].toInt()
            if (data.size > 1) {
                boardIdRight = data[1].toInt()
            }
        }
    }

    // สั้งเล่นเสียงคิว ที่ทำหน้าที่อ่าน รายการคิว ที่ถูกส่งมา และ ไม่ถูกเล่น เข้ามาเล่น ที่ละคิว
    internal fun playSound() {
        // Only one Sound plays at a time, and a non-null sound means one is playing. It is cleared
        // when onFinish reports, finished or failed, then the next queued item is played. Until
        // then new calls only add to callQueueList.
        if (callQueueList.size > 0 && sound == null) {
            // The size check above means poll returns an item here.
            sound = Sound(this, callQueueList.poll()!!, player)
            sound?.setOnFinishListener(object : Sound.OnFinishListener {
                override fun onFinish(isFinish: Boolean) {
                    // Cleared before the recursive call so the next item passes the null check;
                    // isFinish is ignored, so a failed play also moves on.
                    sound = null
                    playSound()
                }
            })

            sound?.playSound()
        }
    }

    // สั้ง ให้ไถจอ และ แสดง นายกาฬ
    private fun initAutoScrollBoardAndClock() {
        // Both the first delay and the period are pageSec seconds, and results are delivered on
        // the main thread because views are touched. Each side advances one item and wraps to 0
        // when the next index reaches itemCount: with 3 items at position 2 it goes to 0, and an
        // empty list (position -1) scrolls to 0.
        compositeDisposable += Flowable.interval(Parameter.pageSec.toLong(), Parameter.pageSec.toLong(), TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
            val currentPositionLeft = layoutManagerLeft.findFirstVisibleItemPosition()
            val currentPositionRight = layoutManagerRight.findFirstVisibleItemPosition()
            findViewById<RecyclerView>(R.id.board_item_left).smoothScrollToPosition(if (currentPositionLeft + 1 >= adapterLeft.itemCount) 0 else currentPositionLeft + 1)
            findViewById<RecyclerView>(R.id.board_item_right).smoothScrollToPosition(if (currentPositionRight + 1 >= adapterRight.itemCount) 0 else currentPositionRight + 1)

        }

        compositeDisposable += Flowable.interval(1, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
            // The time uses the device locale, the date uses Parameter.currentLanguage, and both
            // formatters are created on each tick.
            findViewById<TextView>(R.id.time).text = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())
            findViewById<TextView>(R.id.date).text = SimpleDateFormat("dd MMM yyyy", Locale(Parameter.currentLanguage)).format(Date())
        }
    }

    override fun onDestroy() {
        // The player is released before the base class tears down.
        player.release()
        super.onDestroy()
    }
}
