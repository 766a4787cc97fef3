/*
 * Shows one queue entry as a landscape row with a queue number and a room or lane number, and can
 * blink both. Callers set colours with setTextColor and fill the row with setContent, which may
 * start startBlinkingQueue; the running blink's Rx subscription is kept in
 * mBlinkingQueueTextDisposable so a new blink can cancel the old one.
 */
package com.syvovik.queqboard.scb.view.item

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.syvovik.queqboard.scb.R
import com.syvovik.queqboard.scb.model.Queue
import com.syvovik.queqboard.scb.utility.Parameter
import com.syvovik.queqboard.scb.utility.RoomHelper

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class ItemQueueLandscape : RelativeLayout {

    private val TAG = ItemQueueLandscape::class.java.simpleName
    /**
     * Kept so a restart can dispose the running blink timer before starting another.
     */
    private var mBlinkingQueueTextDisposable: Disposable? = null

    /**
     * Read from the blinkingText XML attribute, false when absent; setContent decides blinking
     * from its shouldBlink argument instead.
     */
    var mBlinkingText = false

    constructor(context: Context) : super(context)

    /**
     * Only this constructor inflates the row layout, so the views that setContent and setTextColor
     * look up exist only for rows built this way.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    private fun init(attr: AttributeSet?) {
        inflate(context, R.layout.item_queue_landscape, this)
        // blinkingText is declared in ItemQueueHoz23. recycle runs in finally so
        // the TypedArray is returned even if reading throws.
        val t = context.theme.obtainStyledAttributes(attr, R.styleable.ItemQueueHoz23, 0, 0)
        try {
            mBlinkingText = t.getBoolean(R.styleable.ItemQueueHoz23_blinkingText, false)
        } finally {
            t.recycle()
        }
    }

    fun setTextColor(colorText: Int) {
        findViewById<TextView>(R.id.tvQueueNumberLand).setTextColor(colorText)
        findViewById<TextView>(R.id.tvRoomOrLaneNumber).setTextColor(colorText)
    }

    fun setContent(shouldBlink: Boolean, queue: Queue?, bgDrawable: Drawable?) {
        // A null drawable leaves the current background in place.
        bgDrawable?.let {
            findViewById<RelativeLayout>(R.id.rootViewItemQueueLandscape).background = it
        }

        if (queue != null) {
            findViewById<TextView>(R.id.tvQueueNumberLand).text = queue.q_no.trim()
            findViewById<TextView>(R.id.tvRoomOrLaneNumber).text = RoomHelper.getRoomNumber(queue.room)
        } else {
            findViewById<TextView>(R.id.tvQueueNumberLand).text = ""
            findViewById<TextView>(R.id.tvRoomOrLaneNumber).text = ""
        }

        // Passing false does not stop a blink an earlier call started.
        if (shouldBlink) startBlinkingQueue()
    }

    private fun startBlinkingQueue() {
        // A blink still running is cancelled and its texts forced visible, so the new cycle starts
        // from a shown state; the room number is reset only when Parameter.showRoomNo is the
        // string true.
        if (mBlinkingQueueTextDisposable != null && mBlinkingQueueTextDisposable?.isDisposed == false) {
            mBlinkingQueueTextDisposable?.dispose()
            findViewById<TextView>(R.id.tvQueueNumberLand).visibility = View.VISIBLE
            if (Parameter.showRoomNo.contentEquals("true")) {
                findViewById<TextView>(R.id.tvRoomOrLaneNumber).visibility = View.VISIBLE
            }
        }

        //toggle queue and room number visibility once a second, 8 times
        mBlinkingQueueTextDisposable = Observable.intervalRange(0, 8, 1000, 1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ timer ->
                    val v = findViewById<TextView>(R.id.tvQueueNumberLand)
                    // intervalRange emits 8 ticks, the first at 1000 ms and then every 1000 ms,
                    // observed on the main thread; 8 toggles is even, so a visible text hides at 1
                    // s, shows at 2 s and ends visible at 8 s.
                    v?.let { it ->
                        when (it.visibility) {
                            // Only VISIBLE and INVISIBLE swap; a GONE view stays GONE.
                            View.VISIBLE -> it.visibility = View.INVISIBLE
                            View.INVISIBLE -> it.visibility = View.VISIBLE
                        }
                    }
                    // showRoomNo is read on every tick, so changing it mid-cycle starts or stops
                    // the room number blinking.
                    if (Parameter.showRoomNo.contentEquals("true")) {
                        val txtRoomNo = findViewById<TextView>(R.id.tvRoomOrLaneNumber)
                        txtRoomNo?.let {
                            when (it.visibility) {
                                View.VISIBLE -> it.visibility = View.INVISIBLE
                                View.INVISIBLE -> it.visibility = View.VISIBLE
                            }
                        }
                    }
                },
                        { throwable ->
                            Log.e(TAG, "error on blink text queue:" + throwable.message)
                        })
    }
}
