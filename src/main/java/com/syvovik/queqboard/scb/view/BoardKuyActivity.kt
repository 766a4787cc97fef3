/*
 * Shows two horizontally paged lists of queues, one for each board id, and announces calls for
 * either board. onCreate reads the board ids from Parameter.boxData, builds the adapters, starts a
 * timer that moves each list one item every five seconds, and subscribes to the socket view model.
 * Each socket update splits the view model's queue list between the two adapters by s_id. A
 * matching announcement goes onto callQueueList, and playSound plays those announcements one Sound
 * at a time. The page counters are rewritten after every data update and whenever a scroll comes
 * to rest.
 */
package com.syvovik.queqboard.scb.view

import android.os.Bundle
import android.util.Pair
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.SimpleExoPlayer
import com.syvovik.queqboard.scb.R
import com.syvovik.queqboard.scb.model.Queue
import com.syvovik.queqboard.scb.utility.Parameter
import com.syvovik.queqboard.scb.utility.Sound
import com.syvovik.queqboard.scb.view.adapter.Kuy2Adapter
import com.syvovik.queqboard.scb.view.adapter.KuyAdapter
import com.syvovik.queqboard.scb.view.dialog.DialogLanguageFragment
import com.syvovik.queqboard.scb.viewmodel.SocketViewModel
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_board_kuy.*
import java.util.LinkedList
import java.util.concurrent.TimeUnit

class BoardKuyActivity : BaseActivity(), DialogLanguageFragment.LanguageChangeListener {

    override fun onLanguageChange() {
    }

    /**
     * Both ids default to 0 and are set in initBoxData; they decide which queues each board shows
     * and which calls are announced.
     */
    var boardIdLeft = 0
    private var boardIdRight = 0

    private lateinit var adapterLeft: KuyAdapter
    private lateinit var adapterRight: Kuy2Adapter

    private lateinit var player : SimpleExoPlayer

    var queueList: ArrayList<Queue> = arrayListOf()
    var mAnnounce: Queue? = Queue()
    /**
     * Announcements waiting to play, first in first out: offer adds at the tail and playSound
     * polls the head, so calls are announced in arrival order.
     */
    val callQueueList = LinkedList<Queue>()

    private val tag = this::class.java.simpleName

    lateinit var viewModel: SocketViewModel

    /**
     * Non-null while an announcement is playing; playSound uses it as a busy flag so that only one
     * Sound runs at a time.
     */
    private var sound : Sound? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_board_kuy)

        // One player is built here and passed to every Sound; it is released in onDestroy.
        player = SimpleExoPlayer.Builder(this).build()

        // The call order matters: the board ids must be set before the socket filter uses them,
        // and initView must assign the lateinit adapters before the auto-scroll timer or a socket
        // update reads them.
        initBoxData()

        initHospitalImage(tag, hospitalLogo)
        initCrashlytics()
        initView()
        initAutoScrollBoard()
        initSocket()
    }

    private fun initView() {
        adapterLeft = KuyAdapter()
        adapterRight = Kuy2Adapter()

        board_item_left.adapter = adapterLeft
        board_item_right.adapter = adapterRight

        board_item_left.addOnScrollListener(scrollListener)
        board_item_right.addOnScrollListener(scrollListener)

        board_item_left.layoutManager = LinearLayoutManager(this@BoardKuyActivity, RecyclerView.HORIZONTAL, false)
        board_item_right.layoutManager = LinearLayoutManager(this@BoardKuyActivity, RecyclerView.HORIZONTAL, false)
    }

    /**
     * The right list defaults to empty, so a call that passes only the left list also clears the
     * right board.
     */
    internal fun updateQueueList(list: ArrayList<Queue>, right: List<Queue> = arrayListOf()) {
        adapterLeft.updateQueueList(list)
        adapterLeft.notifyDataSetChanged()
        adapterRight.updateQueueList(right)
        adapterRight.notifyDataSetChanged()

        updatePageTitle()
    }

    private fun updatePageTitle() {
        val layoutManagerLeft: LinearLayoutManager = board_item_left.layoutManager as LinearLayoutManager
        val layoutManagerRight: LinearLayoutManager = board_item_right.layoutManager as LinearLayoutManager

        // The counter reads current/total; for example, first visible position 2 of 5 items gives
        // "3/5". An empty list, where the position is -1 and the count is 0, shows "1/1".
        val totalPageTitleLeft = if (adapterLeft.itemCount == 0) 1 else adapterLeft.itemCount
        val totalPageTitleRight = if (adapterRight.itemCount == 0) 1 else adapterRight.itemCount

        val currentLeft = if (layoutManagerLeft.findFirstVisibleItemPosition() == -1) 1 else layoutManagerLeft.findFirstVisibleItemPosition() + 1
        val currentRight = if (layoutManagerRight.findFirstVisibleItemPosition() == -1) 1 else layoutManagerRight.findFirstVisibleItemPosition() + 1


        board_page_left.text = "$currentLeft/$totalPageTitleLeft"
        board_page_right.text = "$currentRight/$totalPageTitleRight"
    }

    private fun initSocket() {

        viewModel = ViewModelProviders.of(this).get(SocketViewModel::class.java)
        viewModel.connectWebSocket(this)
                .observe(this, Observer<Pair<String, Int>> {
                    when (it.first) {
                        "ERROR" -> {
                            // Only an ERROR carrying 69 restarts the application; any other
                            // number, or none, is ignored because the null-safe comparison yields
                            // false.
                            if (it.second?.equals(69) == true) {
                                restartApplication()
                            }
                        }
                        "CLR" -> {
                            runOnUiThread(object : Runnable {
                                override fun run() {
                                    updateQueueList(arrayListOf())
                                    // Throws if the clear message carries no number. The
                                    // boards are emptied before the clear is applied.
                                    updateClearQueue(it.second!!)
                                }
                            })
                        }
                        "Connected" -> {
                        }
                        else -> {
                            // Any other message counts as a data update; the queues are read from
                            // the view model's queueList, not from the message, and replace the
                            // previous list entirely.
                            queueList = viewModel.queueList.value ?: arrayListOf()
                            // Each board is refilled with the queues whose s_id equals its id.
                            updateQueueList(ArrayList(queueList.filter { it.s_id == boardIdLeft }), queueList.filter { it.s_id == boardIdRight })


                            mAnnounce = viewModel.queueAnnounce.value
                            mAnnounce?.run {
                                // Only calls for one of this screen's two boards are announced.
                                if (s_id == boardIdLeft || s_id == boardIdRight) {
                                    callQueueList.offer(this)
                                    playSound()
                                }
                            }
                        }
                    }
                })
    }

    private fun initBoxData() {

        log(tag, "Box Data : ${Parameter.boxData}")
        Parameter.boxData.run {
            if (trim().isNotEmpty()) {
                // Box data is expected as two numbers separated by a slash; for example, "12/34"
                // gives left 12 and right 34. A part that is not a number makes toInt throw.
                val department = this.split("/")
                boardIdLeft = department[0].toInt()
                boardIdRight = department[1].toInt()
            }
        }

        // Without box data the left board id is 226
        if (Parameter.boxData.trim().isEmpty()) boardIdLeft = 226
    }

    internal fun playSound() {
        // Does nothing when no call is waiting or an announcement is already playing; because the
        // finish listener calls back in, one call works through the whole queue in order.
        if (callQueueList.size > 0 && sound == null) {
            val queue = callQueueList.poll()
            sound = Sound(this, queue, player)
            sound?.setOnFinishListener(object : Sound.OnFinishListener {
                override fun onFinish(isFinish: Boolean) {
                    // A failed or interrupted announcement also ends, so the next queued call
                    // still starts.
                    sound = null
                    playSound()
                }
            })
            sound?.playSound()
        }
    }

    private fun initAutoScrollBoard() {

        // The first tick comes after five seconds, then one every five seconds; ticks are handled
        // on the main thread because the handler touches views.
        val subscribe = Flowable.interval(5, 5, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {

                    val layoutManagerLeft: LinearLayoutManager = board_item_left.layoutManager as LinearLayoutManager
                    var firstVisibleItemLeft: Int = layoutManagerLeft.findFirstVisibleItemPosition()

                    val layoutManagerRight: LinearLayoutManager = board_item_right.layoutManager as LinearLayoutManager
                    var firstVisibleItemRight: Int = layoutManagerRight.findFirstVisibleItemPosition()

                    // Each list moves one item past its first visible item and wraps to 0 after
                    // the last. For example, with 3 items and item 2 visible, the next target is
                    // 3, which is not below 3, so the list scrolls to 0. The two conditions are
                    // written differently but choose the same way.
                    board_item_left.smoothScrollToPosition(if (++firstVisibleItemLeft >= adapterLeft.itemCount) 0 else firstVisibleItemLeft)
                    board_item_right.smoothScrollToPosition(if (++firstVisibleItemRight < adapterRight.itemCount) firstVisibleItemRight else 0)
                }

        // The subscription is added to compositeDisposable, inherited from BaseActivity, rather
        // than kept in a field here.
        compositeDisposable += subscribe
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)

            // The page title changes only after a scroll has settled.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                updatePageTitle()
            }
        }
    }

    override fun onDestroy() {
        // The player is released before the base class's own onDestroy runs.
        player.release()
        super.onDestroy()
    }

}
