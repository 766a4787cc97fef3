/*
 * Room board in landscape. It fills five number views from the queue list that the socket saves in
 * SavedInstance.map, announces each called number aloud and makes the current one blink. onCreate
 * lays out and colours the views, then registers the socket listener, kept in
 * MainApplication.sCallWebSocketService; every callback runs on the UI thread. A clear status
 * blanks the board and reports the clear to the server on an io thread. Other statuses reload the
 * saved list and announcement into mCallQueueList and mAnnounce and pass them to showQueue.
 * Announcements wait in callQueueList and play one at a time.
 */
package com.syvovik.queqboard.scb.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.util.Log
import android.view.View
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
import com.syvovik.queqboard.scb.language.readFileLang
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
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_board_horizontal_room.*

import java.util.LinkedList
import java.util.concurrent.TimeUnit

/**
 * Version B's room-style board (board_style "hoz_room"): the newest call large in the room box,
 * the four before it under "missed queues". The program's BoardHorizontalRoomActivity in
 * version B's ways (GlobalVar, CallWebSocketService, service/Sound).
 */
class ShowQueueLandscapeBoardRoomStyleActivity : BaseActivity() {
    private val TAG = ShowQueueLandscapeBoardRoomStyleActivity::class.java.simpleName
    /**
     * Non-null while an announcement plays; playSound starts the next one only when it is null
     * again.
     */
    private var sound: Sound? = null
    /**
     * The running blink. It is disposed before a new blink starts and in onDestroy.
     */
    private var disposable: Disposable? = null

    /**
     * Replaced by the saved list on each callback that is not a clear. A clear empties it in
     * place, which also empties the object in SavedInstance.map when this holds that same object.
     */
    var mCallQueueList = P_Init()
    var mAnnounce: M_Call? = M_Call()
    /**
     * Announcements waiting their turn, oldest first: offer adds to the tail and poll takes from
     * the head.
     */
    private val callQueueList = LinkedList<M_Call>()

    /**
     * Lazy, because the synthetic views exist only after setContentView. Index 0 is the room-box
     * number and 1 to 4 are the smaller ones.
     */
    private val mQueueViews by lazy {
        arrayOf<TextView>(tvCurrentQueue, tvNextQueue1, tvNextQueue2, tvNextQueue3, tvNextQueue4)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_board_horizontal_room)
        // The layout must be set first, because initViews and the socket callbacks use its views.
        initViews()
        callWebSocket()
    }

    /** Colours that do not parse keep the layout's. */
    private fun color(value: String, apply: (Int) -> Unit) {
        try {
            // Color.parseColor throws IllegalArgumentException for an unknown or empty string, so
            // apply is not run then.
            apply(Color.parseColor(value))
        } catch (e: Exception) {
            Log.e(TAG, "error on getting color: ${e.message}")
        }
    }

    private fun initViews() {
        color(GlobalVar.color_room_text) { c ->
            arrayOf(tvRoomAndDepartmentName, tvNextQueueTitle, tvNextQueue1, tvNextQueue2, tvNextQueue3, tvNextQueue4)
                    .forEach { it.setTextColor(c) }
        }
        color(GlobalVar.color_room_text_call) { c ->
            tvCurrentRoomNumber.setTextColor(c)
            tvCurrentQueue.setTextColor(c)
        }
        // A fresh drawable tinted with SRC_ATOP keeps the rounded shape but takes the configured
        // colour. If the drawable cannot be loaded, the background becomes null.
        color(GlobalVar.color_room_text_call_bg) { c ->
            layoutCurrentQueue.background = ContextCompat.getDrawable(applicationContext, R.drawable.bg_rounded30_close_queue)
                    ?.apply { colorFilter = PorterDuffColorFilter(c, PorterDuff.Mode.SRC_ATOP) }
        }
        // The language file's rule: only "en" is English.
        val english = readFileLang().contentEquals("en")
        tvNextQueueTitle.setText(if (english) R.string.missed_queue_en else R.string.missed_queue_th)
        tvCurrentRoomNumber.setText(if (english) R.string.call_queue_en else R.string.call_queue_th)

        // A blank title, empty or spaces only, falls back to the station name; both are trimmed.
        if (GlobalVar.board_title.isNotBlank()) {
            tvRoomAndDepartmentName.text = GlobalVar.board_title.trim()
        } else {
            tvRoomAndDepartmentName.text = GlobalVar.stationName.trim()
        }
        tvRoomAndDepartmentName.isSelected = true
        appVersion.text = getVersionText(GlobalVar.serverType)

        // Shows the loading drawable until the place logo arrives, then crops the logo to fill
        // ivLogoPlace.
        Glide.with(this)
                .load(GlobalVar.placeUrl)
                .apply(RequestOptions().centerCrop().placeholder(R.drawable.ic_loading))
                .into(ivLogoPlace)
    }

    private fun callWebSocket() {
        // The returned service is kept in the application so that onBackPressed and onDestroy can
        // disconnect it.
        MainApplication.sCallWebSocketService = CallWebSocketService.callWebSocket(object : CallWebSocketService.CallBackWebSocketListener {
            override fun onResponse(isSuccess: Boolean, statusType: Int, clearId: Int) {
                runOnUiThread {
                    // A clear needs no saved data: the numbers are blanked and clearId is sent
                    // back through callApiUpdateProcess.
                    if (statusType == STATUS_EVENT_CLR) {
                        mCallQueueList.mInitArrayList.clear()
                        updateItemType(mCallQueueList.mInitArrayList)
                        callApiUpdateProcess(clearId)
                    } else {
                        // A key missing from the map keeps the previous value. If the announcement
                        // key is absent, a STATUS_EVENT offers the previous mAnnounce again.
                        if (SavedInstance.map.containsKey(KEY_BOARD_QUEUELIST)) {
                            mCallQueueList = SavedInstance.map[KEY_BOARD_QUEUELIST] as P_Init
                        }
                        if (SavedInstance.map.containsKey(KEY_ANNOUNCE_QUEUE)) {
                            // as? gives null for a value of another type, and showQueue then
                            // queues nothing.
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
        // updateClearQueue runs on an io thread. Its answer, which may be null and is therefore
        // read with ?., and any error are only logged. The subscription is not kept, hence the
        // CheckResult suppression.
        Flowable.fromCallable<M_Return?> { updateClearQueue(Gson().toJson(M_Id(id))) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ mr ->
                    Log.d(TAG, "UpdateProcess return_code: " + mr?.return_code + " return_message: " + mr?.return_message)
                }, { e ->
                    Log.d(TAG, "UpdateProcess error: " + e.message)
                })
    }

    fun showQueue(isSuccess: Boolean, statusType: Int) {
        if (isSuccess) {
            vStatus.setBackgroundColor(Color.GREEN)
            // STATUS_INIT, EVENT, EVENT_FIN and EVENT_MVO redraw the numbers; any other success
            // status leaves them as they are.
            if (statusType == STATUS_INIT || statusType == STATUS_EVENT || statusType == STATUS_EVENT_FIN || statusType == STATUS_EVENT_MVO) {
                // An empty list blanks the numbers.
                updateItemType(mCallQueueList.mInitArrayList)
            }
            // Only STATUS_EVENT announces. The call is queued before playSound, so it waits behind
            // an announcement still playing, while its blink starts at once.
            if (statusType == STATUS_EVENT) {
                mAnnounce?.let {
                    callQueueList.offer(it)
                    blinkCurrentQueue()
                    playSound()
                }
            }
        } else {
            // On failure the views keep their last numbers.
            vStatus.setBackgroundColor(Color.RED)
            Log.e("QUEQMAIN", "STATUS_ERROR")
        }
    }

    /** The first entry in the room box, the next four below; views without an entry are blanked. */
    fun updateItemType(list: ArrayList<M_Call>) {
        // With two entries, the room box and the first lower view show them, and the other three
        // views are set to "".
        for (i in mQueueViews.indices) {
            mQueueViews[i].text = if (i < list.size) list[i].q_no.trim() else ""
        }
    }

    private fun blinkCurrentQueue() {
        // Stopping a blink part-way could leave the number hidden, so it is made visible before
        // the new blink starts.
        disposable?.let {
            if (!it.isDisposed) {
                it.dispose()
                tvCurrentQueue.visibility = View.VISIBLE
            }
        }
        // Eight flips a second apart: it ends visible.
        disposable = Observable.intervalRange(0L, 8, 1000, 1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Each tick toggles visibility. Starting from visible, ticks 1, 3, 5 and 7
                    // hide the number and 2, 4, 6 and 8 show it, over eight seconds.
                    tvCurrentQueue.visibility = if (tvCurrentQueue.visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE
                }, { e ->
                    Log.e(TAG, "error on blink text queue:" + e.message)
                })
    }

    /** One announcement at a time; the next waits in callQueueList until this one has ended. */
    private fun playSound() {
        // A null sound means nothing is playing. A call that arrives during an announcement just
        // waits in the list.
        if (callQueueList.size > 0 && sound == null) {
            sound = Sound(this, callQueueList.poll()).apply {
                setStopListener(object : Sound.OnSoundEndListener {
                    override fun onStop(stop: Boolean) {
                        // Only onStop(true) clears sound and moves on. onStop(false) leaves sound
                        // set, so the queued calls keep waiting.
                        if (stop) {
                            sound = null
                            // Recursing plays one queued call per finished sound and stops when
                            // the list is empty.
                            playSound()
                        }
                    }
                })
                play()
            }
        }
    }

    override fun onBackPressed() {
        // As the default launcher, back disconnects the socket and returns to login. Otherwise
        // normal back handling runs, and onDestroy disconnects.
        if (Tool.isAppDefaultLauncher(this)) {
            MainApplication.sCallWebSocketService?.disconnectAndClearInstances()
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        } else super.onBackPressed()
    }

    override fun onDestroy() {
        // Stops the blink timer so that it no longer touches the views.
        disposable?.dispose()
        // Calls still waiting for their announcement are dropped.
        callQueueList.clear()
        // As the default launcher the socket stays connected here, because onBackPressed
        // disconnects it before going to login.
        if (!Tool.isAppDefaultLauncher(this)) {
            MainApplication.sCallWebSocketService?.disconnectAndClearInstances()
        }
        super.onDestroy()
    }
}
