/*
 * Displays one queue entry by inflating item_queue, which holds a queue number and a room number,
 * and lets callers set its background and text colour. setContent fills both texts from a Queue,
 * or clears them when the queue is null, and can start a blink. A blink is an RxJava timer that
 * toggles the views' visibility on the main thread; it is kept in mBlinkingQueueTextDisposable so
 * that a later blink can cancel an earlier one. The room number blinks only while
 * Parameter.showRoomNo is the string true.
 */
package com.syvovik.queqboard.scb.view.item

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import com.syvovik.queqboard.scb.R
import com.syvovik.queqboard.scb.model.Queue
import com.syvovik.queqboard.scb.utility.Parameter
import com.syvovik.queqboard.scb.utility.RoomHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class ItemQueue : RelativeLayout {

    private val TAG = ItemQueue::class.java.simpleName

    var mBlinkingText = false
    /**
     * The current blink subscription, or null before the first blink; each call to
     * startBlinkingQueue replaces it.
     */
    private var mBlinkingQueueTextDisposable: Disposable? = null

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(attrs)
    }

    /**
     * Every constructor calls this. The layout is inflated into this view itself, so the
     * findViewById calls in the other methods search its children.
     */
    private fun init(attr: AttributeSet?) {
        View.inflate(context, R.layout.item_queue, this)
        if (attr != null) {
            // blinkingText of ItemQueueHoz23 is read as the blinking flag, default false. The array
            // is recycled even if reading fails.
            val att = context.theme.obtainStyledAttributes(attr, R.styleable.ItemQueueHoz23, 0, 0)
            try {
                mBlinkingText = att.getBoolean(R.styleable.ItemQueueHoz23_blinkingText, false)
            } finally {
                att.recycle()
            }
        }
    }

    fun setTextColor(@ColorInt colorText: Int) {
        val tvQueueNumber: TextView = findViewById(R.id.tvQueueNumber)
        tvQueueNumber.setTextColor(colorText)

        val tvRoomNumber: TextView = findViewById(R.id.tvRoomNumber)
        tvRoomNumber.setTextColor(colorText)
    }

    /**
     * A null bgDrawable keeps the current background. For a non-null queue, the number is trimmed;
     * an empty room gives empty room text, and any other room goes through
     * RoomHelper.getRoomNumber. A null queue clears both texts. The texts are set before any blink
     * starts.
     */
    fun setContent(shouldBlink: Boolean, queue: Queue?, bgDrawable: Drawable?) {
        if (bgDrawable != null) {
            val root: RelativeLayout = findViewById(R.id.rootViewItemQueue)
            root.background = bgDrawable
        }
        val tvQueueNumber = findViewById<TextView>(R.id.tvQueueNumber)
        if(queue != null){
            tvQueueNumber.text = queue.q_no.trim()
            val tvRoomNumber = findViewById<TextView>(R.id.tvRoomNumber)
            tvRoomNumber.text = "${when (queue?.room) {
                "" -> ""
                else -> RoomHelper.getRoomNumber(queue.room)
            }}"
        }else {
            tvQueueNumber.text = ""
            val tvRoomNumber = findViewById<TextView>(R.id.tvRoomNumber)
            tvRoomNumber.text = ""
        }

        if (shouldBlink) startBlinkingQueue()
    }

    private fun startBlinkingQueue() {
        // A blink that is still running is cancelled and its views are made visible again, so the
        // new sequence starts from the shown state and not from wherever the old one stopped. The
        // room number is restored only when showRoomNo is true, the same condition under which it
        // is toggled.
        if (mBlinkingQueueTextDisposable != null && !mBlinkingQueueTextDisposable!!.isDisposed) {
            mBlinkingQueueTextDisposable!!.dispose()
            val tvQueueNumber: TextView = findViewById(R.id.tvQueueNumber)
            tvQueueNumber.visibility = View.VISIBLE

            if(Parameter.showRoomNo.contentEquals("true")){
                val tvRoomNumber = findViewById<TextView>(R.id.tvRoomNumber)
                tvRoomNumber.visibility = View.VISIBLE
            }
        }

        // Toggle the visibility once per second, eight times
        mBlinkingQueueTextDisposable =
            Observable.intervalRange(0, 8, 1, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( {
                    // This runs on the main thread through observeOn, because views may be changed
                    // only there. A GONE view matches neither branch and stays GONE. Eight toggles
                    // is an even count, so a view that starts VISIBLE turns INVISIBLE at 1 s and
                    // is VISIBLE again after the eighth toggle at 8 s.
                    val tvQueueNumber: TextView? = findViewById(R.id.tvQueueNumber)
                    if (tvQueueNumber != null) {
                        when (tvQueueNumber.visibility) {
                            View.VISIBLE -> tvQueueNumber.visibility =
                                View.INVISIBLE
                            View.INVISIBLE -> tvQueueNumber.visibility =
                                View.VISIBLE
                        }
                    }
                    if(Parameter.showRoomNo.contentEquals("true")){
                        val tvRoomNumber: TextView? = findViewById(R.id.tvRoomNumber)
                        if (tvRoomNumber != null) {
                            when (tvRoomNumber.visibility) {
                                View.VISIBLE -> tvRoomNumber.visibility = View.INVISIBLE
                                View.INVISIBLE -> tvRoomNumber.visibility = View.VISIBLE
                            }
                        }
                    }
                },{ e ->
                    Log.e(TAG, "error on blink text queue:" + e.message)
                })


    }
}
