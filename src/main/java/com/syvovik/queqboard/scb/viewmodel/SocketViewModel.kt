/*
 * Keeps a Scarlet websocket open and turns its events into LiveData for a queue display.
 * connectWebSocket subscribes to observeSocket and sends each event to one of eventConnected,
 * eventError or eventMessage. INIT messages replace queueList with the calling entries for the
 * allowed rooms, and EVENT messages parse one Queue into queueAnnounce and then act on its
 * event_type. Outcomes reach the screen as (name, code) pairs on the stream that connectWebSocket
 * returns. connectWebSocket sets context, so it must run before the connectivity poll in
 * eventError can work. onCleared disposes the socket, poll and ping subscriptions.
 */
package com.syvovik.queqboard.scb.viewmodel

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import android.util.Pair
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tinder.scarlet.Message
import com.tinder.scarlet.WebSocket
import com.tinder.scarlet.ws.Receive
import com.tinder.scarlet.ws.Send
import com.syvovik.queqboard.scb.model.Queue
import com.syvovik.queqboard.scb.utility.Parameter
import com.syvovik.queqboard.scb.utility.getSocketService
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import timber.log.Timber

class SocketViewModel : ViewModel() {

    private lateinit var context: Context
    private val tag by lazy { javaClass.simpleName }
    /**
     * checkCallLimit reads index 0 as the call count and index 1 as the window in seconds, so the
     * parameter needs both parts and both must be numeric.
     */
    private val callLimit by lazy {
        return@lazy Parameter.callLimit.split("/")
    }
    /**
     * State for the call-limit window; lastCalling is in seconds and starts at 0, so the first
     * call always opens a fresh window.
     */
    private var callingCount = 1
    private var lastCalling: Long = 0

    private var disposable: Disposable? = null
    private var checkInternetDisposable: Disposable? = null
    private var socketService: SocketService? = null

    private var compositeDisposablePing = CompositeDisposable()

    /**
     * Holds the last parsed EVENT even when the room filter or the call limit then rejects it.
     */
    val queueAnnounce by lazy { MutableLiveData<Queue>() }
    val queueList by lazy { MutableLiveData<ArrayList<Queue>>() }
    private val socketEvent by lazy { MutableLiveData<Pair<String, Int>>() }

    // ใช้สำหรับ config เครื่องที่เอาไว้เรียกอย่างเดียว
    private val showOnlyRoom by lazy {
        // A blank parameter gives null, which means every room is shown; otherwise it is a list of
        // room ids as strings.
        val split = Parameter.showOnlyRoom

        if (split.isBlank()) null
        else split.split("/")
    }

    /***[ COMMUNICATE WITH SOCKET ]***/

    interface SocketService {
        /**
         * Emits both lifecycle events and incoming messages; Scarlet generates the implementation.
         */
        @Receive
        fun observeSocket(): Flowable<WebSocket.Event>

        @Send
        fun ping(message: String): Boolean
    }

    // Socket
    private fun removeUselessWord(mess: Message): String {
        val str = mess.toString()
        // Keeps index 11 up to but not including the last character, so a 20-character string
        // yields 8 characters; a string shorter than 12 throws.
        return str.substring(11, str.lastIndex)
    }

    fun connectWebSocket(activity: Activity): MutableLiveData<Pair<String, Int>> {
        context = activity
        // Dropping the old subscription stops a second call from delivering every event twice.
        disposable?.dispose()

        socketService = getSocketService(activity.application)

        disposable = socketService?.observeSocket()?.subscribe {

            Timber.e("WebSocket.Event : $it -- ${socketService.hashCode()}")

            when (it) {
                is WebSocket.Event.OnConnectionOpened<*> -> {
                    eventConnected()
                }
                is WebSocket.Event.OnConnectionClosing -> {
                    eventError("Socket Closing", it.shutdownReason.reason)
                }
                is WebSocket.Event.OnConnectionClosed -> {
                    eventError("Socket Closed", it.shutdownReason.reason)
                }
                is WebSocket.Event.OnMessageReceived -> {
                    eventMessage(activity, removeUselessWord(it.message))
                }
                is WebSocket.Event.OnConnectionFailed -> {
                    eventError("Socket Failed", it.throwable.message.toString())
                }
            }
        }

        return socketEvent
    }

    fun pingSocket() {
        // The 10 s timer repeated forever gives one ping per 10 s; each call adds another
        // independent loop, so two calls ping twice as often.
        val disposablePing = Observable.timer(1000 * 10, TimeUnit.MILLISECONDS)
            .repeat()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                socketService?.ping("ping")
                Timber.e("Ping Socket")
            }

        compositeDisposablePing.add(disposablePing)
    }

    /***[ UPDATE DATA TO ADAPTER ]***/

    private fun getInitQueueList(mess: String): ArrayList<Queue> {
        val typeListToken = object : TypeToken<ArrayList<Queue>>() {}.type

        // The "INIT" marker is removed before parsing, and only entries whose status contains
        // "Call" (any case) or the Thai calling word are kept.
        val queueList = Gson().fromJson<ArrayList<Queue>>(mess.replace("INIT", ""), typeListToken)
            .filterTo(arrayListOf()) { it.status.contains("Call", true) || it.status.contains("เรียก") }

        return if (showOnlyRoom != null) queueList.filterTo(arrayListOf()) { checkShowOnlyRoom(it.r_id) }
        else queueList
    }

    private fun checkShowOnlyRoom(r_id: Int?) =
        if (showOnlyRoom != null) showOnlyRoom!!.indexOf(r_id.toString()) != -1 else true

    private fun removeQueueFinish() {
        // A null list becomes an empty list rather than staying null.
        queueList.value = queueList.value?.filterTo(arrayListOf()) {
            it.q_id != queueAnnounce.value?.q_id
        } ?: arrayListOf()
    }

    private fun isClearQueue(): Boolean {
        return try {
            val currentTime = System.currentTimeMillis()
            val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            val date = Calendar.getInstance()
            // Unparseable text makes the catch return false, while a parse that yields null falls
            // back to now and returns true; otherwise it is true only once the announced time has
            // passed.
            date.time = df.parse(queueAnnounce.value?.datetime) ?: Date()
            return currentTime >= date.timeInMillis
        } catch (e: Exception) {
            false
        }
    }

    // Allows at most callLimit[0] calls within callLimit[1] seconds
    private fun checkCallLimit(): Boolean {
        // With "3/10", calls at t=100, 102 and 104 pass (reset, count 1, count 2), t=106 fails,
        // and t=111 resets because 11 ≥ 10; passing calls never move lastCalling.
        val currentTime: Long = System.currentTimeMillis() / 1000
        val distanceLastCalling = currentTime - lastCalling
        var isPass = true

        if (distanceLastCalling < callLimit[1].toLong()) {
            if (callingCount++ >= callLimit[0].toLong()) isPass = false
        } else {
            callingCount = 1
            lastCalling = currentTime
        }

        return isPass
    }

    private fun eventMessage(activity: Activity, mess: String) {
        // setValue below needs the main thread, and socket events are not assumed to arrive on it.
        activity.runOnUiThread {
            Timber.e(tag, "Socket Message : $mess")

            when {
                // INIT is tested first, so a message that contains both markers is handled as
                // INIT.
                mess.contains("INIT") -> {
                    queueList.value = getInitQueueList(mess)
                    socketEvent.value = Pair("INIT", -1)
                }
                mess.contains("EVENT") -> {
                    // setValue is used instead of postValue here and above so the following lines
                    // and messages read the new values right away, and no event is overtaken
                    // before it is seen. That requires the main thread, which runOnUiThread
                    // provides.
                    queueAnnounce.value = Gson().fromJson(mess.replace("EVENT", ""), Queue::class.java)

                    if (checkShowOnlyRoom(queueAnnounce.value?.r_id)) {
                        Timber.e("eventMessage 1: ${queueAnnounce.value?.r_id} / $showOnlyRoom")

                        // Event types other than these four are ignored after queueAnnounce has
                        // been updated.
                        when (queueAnnounce.value?.event_type) {
                            "CAL" -> {
                                Timber.e("eventMessage 2: ${queueAnnounce.value?.r_id} / $showOnlyRoom")
                                if (checkCallLimit()) {
                                    Timber.e("eventMessage 3: ${queueAnnounce.value?.r_id} / $showOnlyRoom")
                                    // Removing any entry with the same q_id first keeps a re-call
                                    // from appearing twice.
                                    queueList.value = queueList.value?.filterTo(arrayListOf()) {
                                        it.q_id != queueAnnounce.value?.q_id
                                    } ?: arrayListOf()
                                    // Observers were notified by the assignment above, before this
                                    // insert, so the new head reaches them through the EVENT
                                    // signal that follows.
                                    queueList.value?.add(0, queueAnnounce.value!!)
                                    socketEvent.value = Pair("EVENT", -1)
                                }
                            }
                            "CLR" -> {
                                Timber.e("eventMessage 4: ${queueAnnounce.value?.r_id} / $showOnlyRoom")
                                if (isClearQueue()) {
                                    Timber.e("eventMessage 5: ${queueAnnounce.value?.r_id} / $showOnlyRoom")
                                    // Throws if the announced id is null.
                                    socketEvent.value = Pair("CLR", queueAnnounce.value?.id!!)
                                }
                            }
                            "FIN", "MVO" -> {
                                Timber.e("eventMessage 6: ${queueAnnounce.value?.r_id} / $showOnlyRoom")
                                removeQueueFinish()
                                // The pair carries the event type itself, FIN or MVO, together
                                // with the queue id.
                                socketEvent.value = Pair(queueAnnounce.value?.event_type!!, queueAnnounce.value?.id!!)
                            }
                        }
                    } else {
                        Timber.e("eventMessage 7: ${queueAnnounce.value?.r_id} / $showOnlyRoom")
                    }
                }
            }
        }
    }

    private fun eventError(value_status: String, value_mess: String) {
        Log.e(tag, "$value_status : $value_mess")

        // A DNS failure starts a connectivity poll instead of reporting the error at once.
        if (value_mess.contains("No address associated with hostname")) {
            checkInternetDisposable?.dispose()
            // Polls connectivity every 2 s. Once a network is connected, it posts ERROR 69 on
            // every tick until it is disposed here, when the socket connects or in onCleared.
            checkInternetDisposable = Observable.interval(2, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val isConnected = cm.activeNetworkInfo != null && cm.activeNetworkInfo!!.isConnected
                    if (isConnected) socketEvent.postValue(Pair("ERROR", 69))
                }
        } else {
            // postValue is used because this path does not switch to the main thread.
            socketEvent.postValue(Pair("ERROR", getErrorCode(value_mess)))
        }
    }

    private fun getErrorCode(value_mess: String) =
        if (value_mess.contains("101")) 69 else -1

    private fun eventConnected() {
        Log.e(tag, "Socket Opened")
        // A successful open ends any running connectivity poll.
        checkInternetDisposable?.dispose()
        socketEvent.postValue(Pair("Connected", -1))
    }

    override fun onCleared() {
        checkInternetDisposable?.dispose()
        disposable?.dispose()
        // After this dispose, any further ping added to the composite is disposed at once.
        compositeDisposablePing.dispose()
        super.onCleared()
    }
}
