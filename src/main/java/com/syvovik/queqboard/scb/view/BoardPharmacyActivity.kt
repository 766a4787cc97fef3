/*
 * Shows a two-department queue board, pharmacy and finance, and keeps it in step with socket
 * updates. onCreate first reads the department ids from Parameter.boxData, then builds empty
 * lists, starts the auto-scroll timer and subscribes to SocketViewModel status pairs. Most updates
 * rebuild both departments' call lists from the view model's queue list, copy entries past the
 * first pages into the "passed" lists and rebuild the adapters; "EVENT" also queues a spoken call.
 * A Handler runnable steps all four horizontal lists forward every Parameter.pageSec seconds. All
 * of this state lives in activity fields that the socket observer, the clear handler and the timer
 * share.
 */
package com.syvovik.queqboard.scb.view

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Log

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.exoplayer2.SimpleExoPlayer
import com.syvovik.queqboard.scb.R
import com.syvovik.queqboard.scb.model.Queue
import com.syvovik.queqboard.scb.utility.Language
import com.syvovik.queqboard.scb.utility.Parameter
import com.syvovik.queqboard.scb.utility.Sound
import com.syvovik.queqboard.scb.view.adapter.FinanceAdapter
import com.syvovik.queqboard.scb.view.adapter.PassedFinanceAdapter
import com.syvovik.queqboard.scb.view.adapter.PassedPharmacyAdapter
import com.syvovik.queqboard.scb.view.adapter.PharmacyAdapter
import com.syvovik.queqboard.scb.view.dialog.DialogLanguageFragment
import com.syvovik.queqboard.scb.viewmodel.SocketViewModel
import kotlinx.android.synthetic.main.activity_board_pharmacy.*

import java.util.LinkedList

/**
 * Implements LanguageChangeListener so the language dialog can relabel the missed-queue headers
 * without rebuilding the screen.
 */
class BoardPharmacyActivity : BaseActivity(), DialogLanguageFragment.LanguageChangeListener {
    private lateinit var viewModel: SocketViewModel
    private lateinit var player: SimpleExoPlayer
    private var mSound : Sound? = null
    /**
     * Latest full queue list from viewModel.queueList, covering every department, replaced on each
     * socket update.
     */
    var mCallQueueList: ArrayList<Queue> = ArrayList()
    /**
     * The queue from viewModel.queueAnnounce on the last update; it can become null if the view
     * model holds no value.
     */
    var mAnnounce: Queue? = Queue()
    /**
     * FIFO of announced queues that are still waiting for their sound; playSound drains it one
     * entry at a time.
     */
    private val callQueueList = LinkedList<Queue>()

    private lateinit var pharmacy_adapter: PharmacyAdapter
    private lateinit var finance_adapter: FinanceAdapter

    private lateinit var passed_pharmacy_adapter: PassedPharmacyAdapter
    private lateinit var passed_finance_adapter: PassedFinanceAdapter

    /**
     * Passed lists hold entries newest first, through addFirst. Entries leave only on FIN/MVO for
     * a matching q_id or on CLR.
     */
    private var mListPassedPharmacy = LinkedList<Queue>()
    private var mListPassedFinance = LinkedList<Queue>()

    private val tag = this::class.java.simpleName

    /**
     * Department ids are kept as strings and compared with s_id through toInt(), so a non-numeric
     * id throws NumberFormatException at the first update.
     */
    var department_pharmacy = "0"
    var department_finance = "0"

    var mCallQueuePharmacy: ArrayList<Queue> = ArrayList()
    var mCallQueueFinance: ArrayList<Queue> = ArrayList()

    /**
     * Entries per page. Multiplied by pageScrollCount they give the passed threshold: 3*12=36 for
     * pharmacy and 3*8=24 for finance.
     */
    private val itemSizePharmacy: Int = 12
    private val itemSizeFinance: Int = 8

    private val pageScrollCount: Int = 3
    /**
     * Handler() binds to the looper of the thread that creates the activity, so the auto-scroll
     * runnable runs on the UI thread.
     */
    private val handlerAutoScroll = Handler()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_board_pharmacy)

        player = SimpleExoPlayer.Builder(this).build()
        // initBoxData must run before the title and socket setup, because both read the department
        // ids. initVariable must run before the timer fires, because the runnable reads the
        // lateinit adapters.
        initBoxData()
        initVariable()
        initViewColor()
        initAutoScroll()
        initRunningText(tvRuning)
        initDepartmentTitle()
        initAppVersion(appVersion)
        initLogOutButton(queqLogo)
        initBoardTitle(tag, tvDepartment)
        initHospitalImage(tag,imvHospitalLogo)
        // The logo stays clickable for logout but is blanked unless the parameter is exactly
        // "show".
        if (Parameter.queqLogo != "show")
            queqLogo.setImageResource(android.R.color.transparent)
        // Once per board, before its first resume: the socket's application lifecycle opens on an
        // activity resume it sees, and the socket then follows pause and resume by itself.
        initSocket()
        // pingSocket must follow initSocket, which assigns the lateinit viewModel.
        viewModel.pingSocket()
    }

    override fun onLanguageChange() {
        tvOldQueueFinance.text = Language.missedQueue(this)
        tvOldQueuePharmacy.text = Language.missedQueue(this)
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a malformed colour string, so every
     * Parameter colour used here must be valid.
     */
    private fun initViewColor(){
        tvDepartment.setTextColor(Color.parseColor(Parameter.colorText))
        tvRuning.setTextColor(Color.parseColor(Parameter.colorRoomTextCall))
        tvOldQueueFinance.setTextColor(Color.parseColor(Parameter.colorRoomTextCallBg2))
        tvOldQueuePharmacy.setTextColor(Color.parseColor(Parameter.colorRoomTextCallBg))
        tvOldQueueFinance.text = Language.missedQueue(this)
        tvOldQueuePharmacy.text = Language.missedQueue(this)

        (rl_contact_finance.background as GradientDrawable).setColor(Color.parseColor(Parameter.colorRoomBg2))

        (rl_contact_pharmacy.background as GradientDrawable).setColor(Color.parseColor(Parameter.colorRoomBg))

        // The value "default" falls back to the fixed text colour #062E5B.
        tvContactPharmacy.setTextColor(Color.parseColor(if(Parameter.colorRoomText != "default") Parameter.colorRoomText else "#062E5B") )
        tvContactFinance.setTextColor(Color.parseColor(if(Parameter.colorRoomText2 != "default")  Parameter.colorRoomText2 else "#062E5B"))
    }

    private fun initVariable() {
        //init recyclerView
        updateItemTypeFinance(null)
        updateItemTypePharmacy(null)

        updateItemPassedFinance(null)
        updateItemPassedPharmacy(null)
    }


    private fun initSocket(){
        viewModel = ViewModelProviders.of(this).get(SocketViewModel::class.java)
        viewModel.connectWebSocket(this).observe(this, Observer { statusSocket ->
                    when (statusSocket.first) {
                        "Connected" -> {
                            vStatus?.setBackgroundColor(Color.GREEN)
                        }
                        "CLR" -> {
                            // CLR empties every list and redraws, then forwards the pair's second
                            // value to updateClearQueue.
                            runOnUiThread {
                                clearCallQueueList()
                                updateClearQueue(statusSocket.second)
                            }
                        }
                        "ERROR" -> {
                            vStatus?.setBackgroundColor(Color.RED)
                            // Only an error whose second value is 69 restarts the application; any
                            // other error just turns the status view red.
                            if (statusSocket.second == 69)
                                restartApplication()
                        }
                        else -> {
                            vStatus?.setBackgroundColor(Color.GREEN)
                            // Both department lists are rebuilt from scratch on every update. A
                            // queue matching neither id is dropped, and if both ids are equal the
                            // pharmacy list wins because of the else-if.
                            clearQueuePharmacyFinance()
                            mAnnounce = viewModel.queueAnnounce.value
                            mCallQueueList = (viewModel.queueList.value ?: ArrayList())
                            mCallQueueList.forEach {
                                if (it.s_id == department_pharmacy.toInt()) mCallQueuePharmacy.add(it) else if (it.s_id == department_finance.toInt()) mCallQueueFinance.add(it)
                            }
                            if (statusSocket.first == "FIN" || statusSocket.first == "MVO")
                                // On FIN or MVO the announced queue is removed from the passed
                                // lists before showQueue redraws them; the !! throws if mAnnounce
                                // is null.
                                removeQueueHasPassed(mAnnounce!!.q_id)
                            showQueue(statusSocket.first)
                        }
                    }
        })
    }

    private fun initBoxData() {
        log(tag,"Box Data : ${Parameter.boxData}")
        // For example, "12/15" gives pharmacy "12" and finance "15", and "12" leaves finance at
        // "0". A blank value keeps both ids at "0".
        if (Parameter.boxData.trim().isNotEmpty()) {
            val dep = Parameter.boxData.split("/")
            department_pharmacy =  dep[0]
            if (dep.size > 1)
                department_finance =  dep[1]
        }
    }

    private fun initDepartmentTitle() {
        log(tag,"Department Name : ${Parameter.stationName}")
        // An id missing from stationNameById shows an empty title.
        tvContactPharmacy.text = Parameter.stationNameById[department_pharmacy] ?: ""
        tvContactFinance.text = Parameter.stationNameById[department_finance] ?: ""

        tvContactFinance.isSelected = true
        tvContactPharmacy.isSelected = true
    }

    /**
     * Iterator.remove deletes every entry with a matching q_id without a
     * ConcurrentModificationException. It does not redraw; the caller's showQueue does that.
     */
    internal fun removeQueueHasPassed(id_clear: Int) {
        try {
            //remove the cleared queue from both passed lists
            val it_clr = mListPassedPharmacy.iterator()
            while (it_clr.hasNext()) {
                val qu = it_clr.next()
                if (qu.q_id == id_clear) it_clr.remove()
            }
            val it_clr_fin = mListPassedFinance.iterator()
            while (it_clr_fin.hasNext()) {
                val qu = it_clr_fin.next()
                if (qu.q_id == id_clear) it_clr_fin.remove()
            }
        } catch (e: Exception) {
            Log.d(tag, "${e.message}")
        }
    }

    /**
     * Resets all call and passed lists, then rebuilds all four adapters with the now-empty lists.
     */
    internal fun clearCallQueueList(){
        Log.d(tag, "Function  CLR")
        mCallQueueList.clear()
        clearQueuePharmacyFinance()
        mListPassedPharmacy.clear()
        mListPassedFinance.clear()
        updateLayoutPharmacy()
        updateLayoutFinance()
    }

    internal fun clearQueuePharmacyFinance(){
        mCallQueuePharmacy.clear()
        mCallQueueFinance.clear()
    }

    private fun updateLayoutPharmacy(){
        // The adapters receive the field lists themselves, so the later clear() and addFirst calls
        // act on the lists they display.
        updateItemTypePharmacy(mCallQueuePharmacy)
        updateItemPassedPharmacy(mListPassedPharmacy)
    }

    private fun updateLayoutFinance(){
        updateItemTypeFinance(mCallQueueFinance)
        updateItemPassedFinance(mListPassedFinance)
    }

    private fun updateItemPassedPharmacy(callQueueListPassedPharmacy: LinkedList<Queue>?) {
        // Each call creates a new adapter and layout manager, which resets that list's scroll
        // position.
        passed_pharmacy_adapter = PassedPharmacyAdapter(this, callQueueListPassedPharmacy)
        rvPharmacyPassed.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvPharmacyPassed.adapter = passed_pharmacy_adapter
    }

    private fun updateItemPassedFinance(callQueueListPassedFinance: LinkedList<Queue>?) {
        passed_finance_adapter = PassedFinanceAdapter(this, callQueueListPassedFinance)
        rvFinancePassed.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvFinancePassed.adapter = passed_finance_adapter
    }

    private fun initAutoScroll() {
        val pageSec = Parameter.pageSec * 1000 //seconds to milliseconds
        // Removing the pending post first keeps a single timer chain, and each EVENT for this
        // board restarts the full interval. For example, pageSec 10 gives a 10000 ms delay.
        handlerAutoScroll.removeCallbacks(runnableAutoScroll)
        handlerAutoScroll.postDelayed(runnableAutoScroll, pageSec.toLong())
    }

    internal fun showQueue(statusType : String){
        when (statusType) {
            "EVENT" -> {
                if (mAnnounce != null  ){
                    // Events for other departments are ignored: no sound and no timer restart.
                    if(mAnnounce?.s_id == department_pharmacy.toInt() || mAnnounce?.s_id == department_finance.toInt()) {
                        initAutoScroll()
                        callQueueList.offer(mAnnounce)
                        playSound()

                        if (mAnnounce?.s_id.toString() == department_pharmacy)
                            addListHasPassedPharmacy()
                        else if (mAnnounce?.s_id.toString() == department_finance)
                            addListHasPassedFinance()
                    }
                }
            }
            "INIT", "FIN", "MVO" -> {
                addListHasPassedFinance()
                addListHasPassedPharmacy()
                if (statusType == "INIT")
                    updateListHasPassedOnInit()
            }
        }
    }

    private fun updateListHasPassedOnInit(){
        // addFirst stores overflow entries in reverse index order. For example, indices 36, 37 and
        // 38 become 38, 37, 36, and reversing restores call order.
        mListPassedFinance.reverse()
        mListPassedPharmacy.reverse()
        updateLayoutFinance()
        updateLayoutPharmacy()
    }

    private fun addListHasPassedPharmacy(){
        // Only entries from index 36 on are copied, and they stay in the call list too. For
        // example, 40 pharmacy queues add indices 36–39 unless contains() already finds them.
        if (mCallQueuePharmacy.size > (pageScrollCount * itemSizePharmacy)) {
            mCallQueuePharmacy.forEachIndexed { index, queue ->
                if (index >= (pageScrollCount * itemSizePharmacy))
                    if (!mListPassedPharmacy.contains(queue))
                        mListPassedPharmacy.addFirst(queue)
            }
        }
        updateLayoutPharmacy()
    }

    private fun addListHasPassedFinance(){
        if (mCallQueueFinance.size > (pageScrollCount * itemSizeFinance)) {
            mCallQueueFinance.forEachIndexed { index, queue ->
                if (index >= (pageScrollCount * itemSizeFinance))
                    if (!mListPassedFinance.contains(queue))
                        mListPassedFinance.addFirst(queue)
            }
        }
        updateLayoutFinance()
    }
    
    /**
     * The parameter shadows the mCallQueueList field. A non-empty list is shown through
     * notifyDataSetChanged, while null or empty calls clearItem. Exceptions are only printed.
     */
    private fun updateItemTypeFinance(mCallQueueList: ArrayList<Queue>?) {
        finance_adapter = FinanceAdapter(this, mCallQueueList)
        rvFinance.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvFinance.adapter = finance_adapter

        try {
            if (mCallQueueList!=null && mCallQueueList.size>0) {
                finance_adapter.notifyDataSetChanged()
            }
            else
                finance_adapter.clearItem()
        }catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun updateItemTypePharmacy(mCallQueueList: ArrayList<Queue>?) {
        pharmacy_adapter = PharmacyAdapter(this, mCallQueueList)
        rvPharmacy.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvPharmacy.adapter = pharmacy_adapter

        try {
            if (mCallQueueList!=null && mCallQueueList.size>0) {
                pharmacy_adapter.notifyDataSetChanged()
            } else
                pharmacy_adapter.clearItem()
        }catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * mSound is non-null while a call is playing, so new calls wait in callQueueList (FIFO). Each
     * finished sound, or one that failed or was interrupted, clears mSound and plays the next.
     */
    private fun playSound() {
        // The mSound == null check keeps calls from overlapping; a new call only waits in
        // callQueueList until the current sound finishes.
        if ((callQueueList.size > 0) && mSound == null) {
            mSound = Sound(this, callQueueList.poll(), player)
            mSound?.setOnFinishListener(object : Sound.OnFinishListener {
                override fun onFinish(isFinish: Boolean) {
                    // mSound is cleared before the recursive call, or the guard would block the
                    // next queued call.
                    mSound = null
                    playSound()
                }
            })
            mSound?.playSound()
        }
    }

    /**
     * Each counter tracks one list. Every tick it increments and scrolls to that position, then
     * resets to 0 once it reaches itemCount. For example, with 3 items the positions are 1, 2, 3,
     * 0, 1.
     */
    val runnableAutoScroll = object : Runnable {
        var count_pharmacy = 0
        var count_finance = 0
        var count_pharmacy_passed = 0
        var count_finance_passed = 0

        override fun run() {
            if (count_pharmacy < pharmacy_adapter.itemCount) {
                rvPharmacy.scrollToPosition(++count_pharmacy)
            } else {
                rvPharmacy.scrollToPosition(0)
                count_pharmacy = 0
            }

            if (count_finance < finance_adapter.itemCount) {
                rvFinance.scrollToPosition(++count_finance)
            } else {
                rvFinance.scrollToPosition(0)
                count_finance = 0
            }

            if (count_pharmacy_passed < passed_pharmacy_adapter.itemCount) {
                rvPharmacyPassed.scrollToPosition(++count_pharmacy_passed)
            } else {
                rvPharmacyPassed.scrollToPosition(0)
                count_pharmacy_passed = 0
            }

            if (count_finance_passed < passed_finance_adapter.itemCount) {
                rvFinancePassed.scrollToPosition(++count_finance_passed)
            } else {
                rvFinancePassed.scrollToPosition(0)
                count_finance_passed = 0
            }
            // The runnable reposts itself and reads pageSec again each time, so a changed interval
            // applies from the next tick.
            handlerAutoScroll.postDelayed(this, (Parameter.pageSec * 1000).toLong())
        }
    }



    override fun onDestroy() {
        // Stopping the chain keeps the runnable from touching views of a destroyed activity; the
        // player is then released.
        handlerAutoScroll.removeCallbacks(runnableAutoScroll)
        player.release()
        super.onDestroy()
    }
}
