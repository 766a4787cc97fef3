/*
 * Runs a full-screen queue board that splits calls pushed over a web socket into a pharmacy group
 * and a finance group. Each group has its own horizontal list, plus a second list for calls that
 * go past the shown pages. The socket callback reads the latest board list and announced call from
 * SavedInstance and regroups the calls by the two station ids parsed from box_data. It then calls
 * showQueue, which, depending on the status, rebuilds the overflow lists, announces a call with
 * sound, or shows the link as down. A repeating Handler task steps all four lists forward one
 * position every page_sec seconds, while a looping animation scrolls the running text.
 */
package com.syvovik.queqboard.scb.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.syvovik.queqboard.scb.R
import com.syvovik.queqboard.scb.adapter.FinanceAdapter
import com.syvovik.queqboard.scb.adapter.PassedFinanceAdapter
import com.syvovik.queqboard.scb.adapter.PassedPharmacyAdapter
import com.syvovik.queqboard.scb.adapter.PharmacyAdapter
import com.syvovik.queqboard.scb.application.KEY_ANNOUNCE_QUEUE
import com.syvovik.queqboard.scb.application.KEY_BOARD_QUEUELIST
import com.syvovik.queqboard.scb.application.MainApplication
import com.syvovik.queqboard.scb.application.STATUS_EVENT
import com.syvovik.queqboard.scb.application.STATUS_EVENT_CLR
import com.syvovik.queqboard.scb.application.STATUS_EVENT_FIN
import com.syvovik.queqboard.scb.application.STATUS_EVENT_MVO
import com.syvovik.queqboard.scb.application.STATUS_INIT
import com.syvovik.queqboard.scb.helper.Tool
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
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.LinkedList

class ShowQueuePharmacyActivity : BaseActivity() {

    /**
     * The clip being played; null means no announcement is playing, which is what lets playSound
     * start the next waiting call.
     */
    private var sound: Sound? = null
    /**
     * Full board list last read from SavedInstance; on each non-clear socket event it is split
     * into the two department lists below.
     */
    internal var mCallQueueList = P_Init()
    /**
     * Last announced call from SavedInstance; it keeps its old value when the key is absent, and
     * becomes null when the stored value is not an M_Call, which makes showQueue skip the
     * announcement.
     */
    internal var mAnnounce: M_Call? = M_Call()
    /**
     * FIFO of calls waiting to be announced: showQueue offers at the tail and playSound polls from
     * the head, one at a time.
     */
    private val callQueueList = LinkedList<M_Call>()
    /**
     * Overflow lists hold calls at or past index PAGE_TO_SHOW times the page size of their
     * department; entries are added at the front, so outside STATUS_INIT they run newest-added
     * first.
     */
    private var mListPassedPharmacy: LinkedList<M_Call> = LinkedList()
    private var mListPassedFinance: LinkedList<M_Call> = LinkedList()

    //SET Data
    internal var department_pharmacy : String = "0"
    /**
     * Station ids as text, set by initBoxData; both stay "0" when box_data is blank, and they are
     * compared against M_Call.s_id in the socket callback and in showQueue.
     */
    internal var department_finance : String = "0"

    //Adapter
    private lateinit var pharmacy_adapter: PharmacyAdapter
    /**
     * Each update method replaces these with a new adapter, so the auto-scroll task always reads
     * itemCount from the adapter currently attached.
     */
    private lateinit var finance_adapter: FinanceAdapter
    private lateinit var passed_pharmacy_adapter: PassedPharmacyAdapter
    private lateinit var passed_finance_adapter: PassedFinanceAdapter

    //Group data into department
    internal var mCallQueuePharmacy = P_Init()
    internal var mCallQueueFinance = P_Init()

    //Max Item
    private val ITEM_SIZE_PHARMACY = 12
    private val ITEM_SIZE_FINANCE = 8
    /**
     * With these values the pharmacy overflow starts at index 36 (3 x 12) and the finance overflow
     * at index 24 (3 x 8).
     */
    private val PAGE_TO_SHOW = 3

    /**
     * Filled with the display size by initRunningText and used for the scroll distance of the
     * running text.
     */
    private val screenSize = Point()

    private val tag = javaClass.simpleName



    /**
     * Created with no looper argument while the activity is built, so it posts to the UI thread,
     * where scrollToPosition may be called.
     */
    private val handlerAutoScroll = Handler()
    /**
     * Each tick moves every list one position forward; a counter that has reached its adapter's
     * itemCount sends that list back to 0 instead. With 3 items the list scrolls to 1, 2, 3, then
     * back to 0 on the fourth tick. The counters are not reset when adapters are replaced, so
     * after a list shrinks the next tick can go straight back to 0.
     */
    val runnableAutoScroll: Runnable = object : Runnable {
        var count_pharmacy = 0
        var count_finance = 0
        var count_pharmacy_passed = 0
        var count_finance_passed = 0
        override fun run() {
            // page_sec is in seconds; for example 5 gives a 5000 ms delay before the next tick.
            val delay = GlobalVar.page_sec * 1000
            //Animation
            if (count_pharmacy < pharmacy_adapter.itemCount) {
                // The counter is incremented before scrolling, so the first tick lands on position
                // 1, not 0.
                findViewById<RecyclerView>(R.id.rvPharmacy).scrollToPosition(++count_pharmacy)
            } else {
                findViewById<RecyclerView>(R.id.rvPharmacy).scrollToPosition(0)
                count_pharmacy = 0
            }

            if (count_finance < finance_adapter.itemCount) {
                findViewById<RecyclerView>(R.id.rvFinance).scrollToPosition(++count_finance)
            } else {
                findViewById<RecyclerView>(R.id.rvFinance).scrollToPosition(0)
                count_finance = 0
            }

            if (count_pharmacy_passed < passed_pharmacy_adapter.itemCount) {
                findViewById<RecyclerView>(R.id.rvPharmacyPassed).scrollToPosition(++count_pharmacy_passed)
            } else {
                findViewById<RecyclerView>(R.id.rvPharmacyPassed).scrollToPosition(0)
                count_pharmacy_passed = 0
            }

            if (count_finance_passed < passed_finance_adapter.itemCount) {
                findViewById<RecyclerView>(R.id.rvFinancePassed).scrollToPosition(++count_finance_passed)
            } else {
                findViewById<RecyclerView>(R.id.rvFinancePassed).scrollToPosition(0)
                count_finance_passed = 0
            }

            // Reposting itself keeps the scroll running every page_sec seconds until callbacks are
            // removed when the board is destroyed.
            handlerAutoScroll.postDelayed(this, delay.toLong())
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_queue_pharmacy)

        // Order matters here: these four calls with null create the lateinit adapters before
        // autoScrollQueue schedules the task that reads their itemCount. initBoxData must also run
        // before initDepartmentTitle, so the title lookup uses the parsed ids rather than "0".
        updateItemTypePharmacy(null)
        updateItemTypeFinance(null)
        updateItemPassedPharmacy(null)
        updateItemPassedFinance(null)

        //START
        autoScrollQueue()

        initVersion()
        initPlaceImage()
        initBoardTitle()
        callWebSocket()
        initRunningText()
        initBoxData()
        initDepartmentTitle()
    }

    private fun initBoardTitle() {
        Log.d(tag, "Board Title  : " + GlobalVar.board_title)
        findViewById<TextView>(R.id.tvDepartment).text = GlobalVar.board_title.trim()
        // Selecting the TextView is what lets a marquee ellipsize on it scroll; the department
        // titles and running text are selected the same way.
        findViewById<TextView>(R.id.tvDepartment).isSelected = true
    }

    private fun initBoxData(){

        Log.v(tag, "Box Data  : " + GlobalVar.box_data.trim())

        if (GlobalVar.box_data.trim().length > 0){
            // A non-blank box_data is read as "pharmacyId/financeId", for example "12/15". Without
            // a "/", split[1] throws. Blank input leaves both ids at "0". Both parts, spaces
            // dropped, must parse as integers, because the socket callback calls toInt() on them.
            val split = GlobalVar.box_data.split("/")

            department_pharmacy = split[0].trim();
            department_finance = split[1].trim();

        }
    }

    private fun initDepartmentTitle() {
        Log.d(tag, "Department Name : " + GlobalVar.stationName)

        // A name map with more than one entry is looked up by each department's id, and an id
        // missing from it shows an empty title; with zero or one entry both titles fall back to
        // stationName. The isEmpty test is already implied by size > 1.
        if(!GlobalVar.stationNameById.isEmpty() && GlobalVar.stationNameById.size > 1){
            findViewById<TextView>(R.id.tvContactPharmacy).text = GlobalVar.stationNameById.get(department_pharmacy) ?: ""
            findViewById<TextView>(R.id.tvContactFinance).text = GlobalVar.stationNameById.get(department_finance) ?: ""
        }
        else{
            findViewById<TextView>(R.id.tvContactPharmacy).text = GlobalVar.stationName
            findViewById<TextView>(R.id.tvContactFinance).text = GlobalVar.stationName
        }

        findViewById<TextView>(R.id.tvContactFinance).isSelected = true
        findViewById<TextView>(R.id.tvContactPharmacy).isSelected = true
    }

    private fun startRunningText(animationLength: Float) {
        // Slides the text horizontally from +animationLength to -animationLength px at constant
        // speed, with no vertical movement.
        val mAnimationRight = TranslateAnimation(animationLength, -animationLength, 0f, 0f)
        // Longer text runs longer: 175 ms per character plus a 22222 ms base, so 40 characters
        // take 7000 + 22222 = 29222 ms.
        mAnimationRight.duration =
                (GlobalVar.running_text.trim().length * 175 + 22222).toLong()
        mAnimationRight.interpolator = LinearInterpolator()
        mAnimationRight.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                // If the layout starts the view hidden, the text appears only once it begins to
                // move.
                if (findViewById<TextView>(R.id.tvRuning).visibility != View.VISIBLE)
                    findViewById<TextView>(R.id.tvRuning).visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }
            // Restarting from the end callback loops the scroll forever over the same distance,
            // with a fresh animation object each round.
            override fun onAnimationEnd(animation: Animation?) {
                startRunningText(animationLength)
            }
        })

        findViewById<TextView>(R.id.tvRuning).startAnimation(mAnimationRight)
    }

    /**
     * Widens the view to its current width plus 100 px and calls initRunningText again, which
     * waits for the next layout and re-checks. The view keeps growing by 100 px per pass until the
     * text fits, for example 800, 900, 1000.
     */
    private fun addRunningTextWidth(width: Int) {
        findViewById<TextView>(R.id.tvRuning).layoutParams.width = width + 100
        findViewById<TextView>(R.id.tvRuning).requestLayout()
        initRunningText()
    }

    /**
     * Measures the running text with the view's own paint and returns true when its bounds are
     * taller or wider than the view; initRunningText then widens the view before animating.
     */
    private fun isViewLargeOverScreen(): Boolean {
        val bounds = Rect()
        val text = findViewById<TextView>(R.id.tvRuning).text.toString()
        findViewById<TextView>(R.id.tvRuning).paint.getTextBounds(
                text,
                0,
                text.length,
                bounds
        )
        return bounds.height() > findViewById<TextView>(R.id.tvRuning).height || bounds.width() > findViewById<TextView>(
                R.id.tvRuning
        ).width
    }

    private fun initRunningText() {
        // Reads the display size on every call; screenSize.x is used below for the scroll
        // distance.
        windowManager.defaultDisplay.getSize(screenSize)
        findViewById<TextView>(R.id.tvRuning).text = GlobalVar.running_text.trim()
        findViewById<TextView>(R.id.tvRuning).isSelected = true
        val vto = findViewById<TextView>(R.id.tvRuning).viewTreeObserver
        // The view width is only known after layout, so the check waits for a global layout pass.
        vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself first so it runs once per call; otherwise every
                // later layout, including the one caused by widening, would start another
                // animation.
                findViewById<TextView>(R.id.tvRuning).viewTreeObserver.removeOnGlobalLayoutListener(
                        this
                )
                if (isViewLargeOverScreen()) {
                    addRunningTextWidth(findViewById<TextView>(R.id.tvRuning).width)
                } else {
                    // The distance is half of view width plus screen width; for a 1200 px view on
                    // a 1920 px screen it is 1560 px, so the text moves from +1560 to -1560.
                    startRunningText((findViewById<TextView>(R.id.tvRuning).width + screenSize.x).toFloat() / 2)
                }
            }
        })
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Screen-on and immersive flags are applied again each time the window gets focus back,
        // not only at creation.
        if (hasFocus) {
            initScreenFlags()
        }
    }

    private fun initScreenFlags() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // SYSTEM_UI_FLAG_IMMERSIVE exists from KitKat (API 19) on; older devices get the same
        // hiding flags without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.decorView.systemUiVisibility =
                    (View.SYSTEM_UI_FLAG_IMMERSIVE or
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        } else {
            window.decorView.systemUiVisibility =
                    (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        }
    }

    private fun initVersion() {
        findViewById<TextView>(R.id.tvVersion).text =
                getVersionText(GlobalVar.serverType)
    }

    private fun initPlaceImage() {
        //Load Logo Hospital
        val placeUrl = GlobalVar.placeUrl
        // centerCrop fills the logo view, and ic_loading is shown until the image at placeUrl has
        // loaded.
        val options = RequestOptions().centerCrop().placeholder(R.drawable.ic_loading)
        Glide.with(this)
                .load(placeUrl)
                .apply(options).into(findViewById<ImageView>(R.id.imvHospitalLogo))
    }

    /**
     * รอรับ event จาก  socket server
     */
    private fun callWebSocket() {
        // The service is kept in MainApplication so that onBackPressed and onDestroy can
        // disconnect it.
        MainApplication.sCallWebSocketService = CallWebSocketService.callWebSocket(
                object : CallWebSocketService.CallBackWebSocketListener {
                    override fun onResponse(
                            isSuccess: Boolean,
                            statusType: Int,
                            idClear: Int
                                           ) {
                        Log.e("CallWebSocketService", "status_type : $statusType")
                        // STATUS_EVENT_CLR clears every list on screen and then reports idClear to
                        // the server; every other status goes through regrouping and showQueue.
                        if (statusType == STATUS_EVENT_CLR) {
                            // List and view changes are posted with runOnUiThread so they happen
                            // on the UI thread, whichever thread calls the listener.
                            runOnUiThread(object : Runnable {
                                override fun run() {
                                    clearCallQueueList()
                                    callApiUpdateProcess(idClear)
                                }
                            })
                        } else {
                            runOnUiThread(object : Runnable {
                                override fun run() {
                                    if (SavedInstance.map.containsKey(
                                                    KEY_ANNOUNCE_QUEUE
                                               )
                                    ) {
                                        mAnnounce =
                                                SavedInstance.map[KEY_ANNOUNCE_QUEUE] as? M_Call
                                    }
                                    if (SavedInstance.map.containsKey(
                                                    KEY_BOARD_QUEUELIST
                                               )
                                    ) {
                                        mCallQueueList =
                                                SavedInstance.map[KEY_BOARD_QUEUELIST] as P_Init

                                        // Clearing first keeps repeated events from adding the
                                        // same calls twice to the department lists.
                                        clearQueuePharmacyFinance()

                                        for (call in mCallQueueList.mInitArrayList) {
                                            // Each call goes to pharmacy when its s_id equals the
                                            // pharmacy id, else to finance when it equals the
                                            // finance id. Calls for any other station are dropped,
                                            // and if both ids are equal, pharmacy takes all of
                                            // them.
                                            if (call.s_id == department_pharmacy.toInt() ) {
                                                mCallQueuePharmacy.mInitArrayList.add(call)
                                            } else if (call.s_id == department_finance.toInt()) {
                                                mCallQueueFinance.mInitArrayList.add(call)
                                            }
                                        }

                                        if (statusType == STATUS_EVENT_FIN || statusType == STATUS_EVENT_MVO) {
                                            // The finished or moved queue is removed from the
                                            // passed lists before showQueue rebuilds the overflow.
                                            // The rebuild only re-adds calls still at index 36+ or
                                            // 24+.
                                            removeQueueHasPassed(idClear)
                                        }
                                    }
                                    // Runs even when no board list was stored; in that case the
                                    // department lists keep their previous contents.
                                    showQueue(isSuccess, statusType)
                                }
                            })
                        }
                    }
                }
                                                     )
    }

    /**
     * Drops every entry whose q_id equals idClear from both overflow lists. Removal goes through
     * the iterator, which avoids a ConcurrentModificationException while walking the LinkedList;
     * any exception is only logged.
     */
    internal fun removeQueueHasPassed(idClear: Int) {
        try {
            //Pharmacy
            var searching = mListPassedPharmacy.iterator()
            while (searching.hasNext())
                if (searching.next().q_id == idClear) searching.remove()
            //Finance
            searching = mListPassedFinance.iterator()
            while (searching.hasNext())
                if (searching.next().q_id == idClear) searching.remove()
        } catch (e: Exception) {
            Log.d(tag, e.message)
        }
    }

    /**
     * Empties the full list, both department lists and both overflow lists, then redraws both
     * departments from the now empty lists.
     */
    internal fun clearCallQueueList() {
        Log.d(tag, "Function  CLR")
        mCallQueueList.mInitArrayList.clear()
        clearQueuePharmacyFinance()
        mListPassedPharmacy.clear()
        mListPassedFinance.clear()

        updateLayoutPharmacy()
        updateLayoutFinance()
    }

    /**
     * Used by the clear event and before each regrouping; the overflow lists are left as they are.
     */
    internal fun clearQueuePharmacyFinance() {
        mCallQueuePharmacy.mInitArrayList.clear()
        mCallQueueFinance.mInitArrayList.clear()
    }


    /**
     * Call API UPDATE STATUS เมื่อ FRONT Clear ข้อมูลบนจอ FRONT
     *
     * @param idClear
     */
    @SuppressLint("CheckResult")
    internal fun callApiUpdateProcess(idClear: Int) {
        // Serialises M_Id(idClear) with Gson and sends it through updateClearQueue on an io
        // thread; the result or error is only logged on the main thread. The returned Disposable
        // is not kept, hence the CheckResult suppression.
        Flowable.fromCallable<M_Return?> {
            val m_id = M_Id(idClear)
            val gson = Gson()
            val jsonInString = gson.toJson(m_id)
            updateClearQueue(jsonInString)
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer { mr ->
                            Log.d(tag, "UpdateProcess return_code: ${mr?.return_code} return_message: ${mr?.return_message}")
                        },
                        Consumer<Throwable> { throwable -> Log.e(tag, throwable.message) }
                          )
    }

    /**
     * Rebuilds both pharmacy views, current and overflow, from the current lists.
     */
    private fun updateLayoutPharmacy() {
        updateItemTypePharmacy(mCallQueuePharmacy.mInitArrayList)
        updateItemPassedPharmacy(mListPassedPharmacy)
    }

    private fun updateLayoutFinance() {
        updateItemTypeFinance(mCallQueueFinance.mInitArrayList)
        updateItemPassedFinance(mListPassedFinance)
    }

    /**
     * แสดงอันดับปัจจุบันใน Department
     * @param callQueueListPassedPharmacy
     */
    private fun updateItemPassedPharmacy(callQueueListPassedPharmacy: LinkedList<M_Call>?) {

        // A new adapter and layout manager are set on every call, rather than notifying the old
        // adapter.
        passed_pharmacy_adapter =
                PassedPharmacyAdapter(this, callQueueListPassedPharmacy)
        findViewById<RecyclerView>(R.id.rvPharmacyPassed).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rvPharmacyPassed).adapter = passed_pharmacy_adapter

    }

    /**
     * แสดงอันดับปัจจุบันใน Department
     * @param callQueueListPassedFinance
     */
    private fun updateItemPassedFinance(callQueueListPassedFinance: LinkedList<M_Call>?) {
        passed_finance_adapter = PassedFinanceAdapter(this, callQueueListPassedFinance)
        findViewById<RecyclerView>(R.id.rvFinancePassed).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rvFinancePassed).adapter = passed_finance_adapter
    }

    /**
     * Removing before posting keeps at most one pending tick, and every call restarts the page_sec
     * wait, so each new announcement delays the next scroll step.
     */
    private fun autoScrollQueue() {
        val delay = GlobalVar.page_sec * 1000
        handlerAutoScroll.removeCallbacks(runnableAutoScroll)
        handlerAutoScroll.postDelayed(runnableAutoScroll, delay.toLong())
    }

    /**
     * update ข้อมูลคิวและเล่นเสียง
     * @param isSuccess
     * @param statusType
     */
    internal fun showQueue(isSuccess: Boolean, statusType: Int) {
        /**
         * แสดงสถานะการเชื่อมต่อ
         */
        if (isSuccess) {
            // The null check lets layouts without vStatus skip the colour. A successful status
            // other than the ones below only turns the view green.
            if (findViewById<View>(R.id.vStatus) != null) {
                findViewById<View>(R.id.vStatus).setBackgroundColor(Color.GREEN)
            }

            // INIT, FIN and MVO recompute the overflow lists for both departments. INIT additionally
            // reverses them into queue order.
            if (statusType == STATUS_INIT || statusType == STATUS_EVENT_FIN || statusType == STATUS_EVENT_MVO){
                addListHasPassedFinance()
                addListHasPassedPharmacy()

                if (statusType == STATUS_INIT){
                    updateListHasPassedOnInit()
                }
            } else if (statusType == STATUS_EVENT && mAnnounce != null) {

                // A new announcement restarts the scroll timer, joins the sound queue and starts
                // playback if nothing is playing.
                autoScrollQueue()
                callQueueList.offer(mAnnounce!!)
                playSound()

                // Matching here compares s_id as text against the department string, while
                // grouping above compares integers. Both lists were rebuilt, so the other
                // department is redrawn too.
                if (mAnnounce?.s_id.toString() == department_pharmacy){
                    addListHasPassedPharmacy()
                    updateLayoutFinance()
                }
                else if (mAnnounce?.s_id.toString() == department_finance){
                    addListHasPassedFinance()
                    updateLayoutPharmacy()
                }
            }
        } else {
            // On a failed connection only the status colour changes; the lists keep what they
            // show.
            if (findViewById<View>(R.id.vStatus) != null) findViewById<View>(R.id.vStatus).setBackgroundColor(
                    Color.RED
            )

            Log.e(tag, "STATUS_ERROR")
        }
    }

    /**
     * เรียงลำดับจากน้อยไปมาก
     */
    private fun updateListHasPassedOnInit(){
        // The overflow builders insert with addFirst, which reverses order; reversing here
        // restores queue order. Overflow calls A, B, C at indices 36 to 38 are stored as C, B, A
        // and become A, B, C. Both departments are then redrawn from the reversed lists.
        mListPassedFinance.reverse()
        mListPassedPharmacy.reverse()

        /**
         * แสดงรายการที่ข้ามไป FINANCE
         */
        updateLayoutFinance()
        /**
         * แสดงรายการที่ข้ามไป Pharmacy
         */
        updateLayoutPharmacy()
    }

    /**
     * Copies every pharmacy call from index 36 on into the overflow list, skipping any that list
     * already contains. The list must hold more than 36 calls; with 40 calls, indices 36 to 39 add
     * four entries. Entries are only taken out by removeQueueHasPassed or the clear event. The
     * pharmacy views are redrawn even when nothing was added.
     */
    private fun addListHasPassedPharmacy(){
        /**
         * เตรียมข้อมูลที่ต้องข้ามไปอยู่ถ้ามากกว่า PAGE_TO_SHOW หน้า
         */
        if (mCallQueuePharmacy.mInitArrayList.size > (PAGE_TO_SHOW * ITEM_SIZE_PHARMACY)) {
            for ((index, call) in mCallQueuePharmacy.mInitArrayList.withIndex()) {
                if (index >= PAGE_TO_SHOW * ITEM_SIZE_PHARMACY) {
                    if (!mListPassedPharmacy.contains(call))
                        mListPassedPharmacy.addFirst(call)
                }
            }
        }

        /**
         * แสดงรายการที่ข้ามไป Pharmacy
         */
        updateLayoutPharmacy()
    }

    /**
     * Works like the pharmacy version with a threshold of 24 (3 x 8): a finance list of 30 calls
     * adds the six at indices 24 to 29.
     */
    private fun addListHasPassedFinance(){
        if (mCallQueueFinance.mInitArrayList.size > (PAGE_TO_SHOW * ITEM_SIZE_FINANCE)) {
            for ((index, call) in mCallQueueFinance.mInitArrayList.withIndex()) {
                if (index >= PAGE_TO_SHOW * ITEM_SIZE_FINANCE) {
                    if (!mListPassedFinance.contains(call))
                        mListPassedFinance.addFirst(call)
                }
            }
        }

        /**
         * แสดงรายการที่ข้ามไป FINANCE
         */
        updateLayoutFinance()
    }

    /**
     * แสดงกลุ่ม ชำระเงิน ZONE
     * @param mCallQueueList
     */
    private fun updateItemTypeFinance(mCallQueueList: ArrayList<M_Call>?) {

        // The adapter is built from the given list. A null or empty list, as from onCreate or a
        // cleared queue, goes to clearItem, and a non-empty one to notifyDataSetChanged. Any
        // exception from either is printed and ignored.
        finance_adapter = FinanceAdapter(this, mCallQueueList)

        findViewById<RecyclerView>(R.id.rvFinance).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rvFinance).adapter = (finance_adapter)

        try {
            if (mCallQueueList != null && mCallQueueList.size > 0) {
                finance_adapter.notifyDataSetChanged()
            } else finance_adapter.clearItem()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * แสดงกลุ่ม ยา ZONE
     * @param mCallQueueList
     */
    private fun updateItemTypePharmacy(mCallQueueList: ArrayList<M_Call>?) {

        // Same handling as updateItemTypeFinance, applied to the pharmacy list and views.
        pharmacy_adapter = PharmacyAdapter(this, mCallQueueList)

        findViewById<RecyclerView>(R.id.rvPharmacy).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rvPharmacy).adapter = pharmacy_adapter

        try {
            if (mCallQueueList != null && mCallQueueList.size > 0) {
                pharmacy_adapter.notifyDataSetChanged()
            } else pharmacy_adapter.clearItem()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * เล่นเสียง
     */
    private fun playSound() {
        // Plays at most one announcement at a time: it starts only when no Sound is active, and it
        // polls the oldest waiting call. When a clip reports a finished stop, the field is cleared
        // and the next waiting call starts, so queued calls play back to back.
        if (callQueueList.size > 0 && sound == null) {
            sound = Sound(this, callQueueList.poll())
            if (sound != null) sound!!.setStopListener(object : Sound.OnSoundEndListener {
                override fun onStop(isFinished: Boolean) {
                    if (isFinished) {
                        sound = null
                        playSound()
                    }
                }
            })
            sound?.play()
        }
    }

    override fun onBackPressed() {
        val context: Context = this@ShowQueuePharmacyActivity
        // When this app is the default launcher, back does not leave the app: it disconnects the
        // socket service, opens LoginActivity and finishes this board. Otherwise the normal back
        // action runs, and onDestroy does the disconnect.
        if (Tool.isAppDefaultLauncher(context)) {
            if (MainApplication.sCallWebSocketService != null) {
                MainApplication.sCallWebSocketService!!.disconnectAndClearInstances()
            }
            val intent = Intent(context, LoginActivity::class.java)
            startActivity(intent)
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // The auto-scroll stops and calls still waiting for their announcement are dropped. On the
        // launcher path, onBackPressed already disconnected the socket before finish, so only the
        // other case disconnects here.
        handlerAutoScroll.removeCallbacks(runnableAutoScroll)
        callQueueList.clear()
        if (!Tool.isAppDefaultLauncher(this@ShowQueuePharmacyActivity)) {
            if (MainApplication.sCallWebSocketService != null) {
                MainApplication.sCallWebSocketService!!.disconnectAndClearInstances()
            }
        }
        super.onDestroy()
    }


}
