/*
 * Renders one horizontal queue tile with a queue number and a room-or-lane number over an optional
 * background, and blinks them for a short time on request. Both constructors end in init, which
 * inflates the layout and reads blinkingText from the ItemQueueHoz23 styleable into mBlinkingText.
 * setContent sets the background when one is given, fills the texts from the queue or clears them,
 * and starts the blink only when shouldBlink is true. The room text takes part in the blink only
 * when Parameter.showRoomNo is exactly the string "true"; the queue number blinks regardless of
 * it.
 */
package com.syvovik.queqboard.scb.view.item

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout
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

class ItemQueueHoz23 : FrameLayout {
    private val TAG = ItemQueueHoz23::class.java.simpleName
    /**
     * Running blink subscription, kept so that the next blink can dispose it before restarting.
     */
    private var mBlinkingQueueTextDisposable: Disposable? = null
    var mBlinkingText = false

    /**
     * Delegates with null attributes, so tiles built in code also pass through init and inflate
     * their layout.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
        init(attr)
    }

    private fun init(attr: AttributeSet?) {
        inflate(context, R.layout.item_queue_hoz_23, this)

        //get attribute queue
        val array = context.theme.obtainStyledAttributes(attr, R.styleable.ItemQueueHoz23, 0, 0)
        try {
            // Reads blinkingText of the ItemQueueHoz23 styleable; finally recycles the TypedArray
            // even if the read throws.
            mBlinkingText = array.getBoolean(R.styleable.ItemQueueHoz23_blinkingText, false)
        } finally {
            array.recycle()
        }
    }

    fun setTextColor(colorText: Int) {
        findViewById<TextView>(R.id.tvQueueNumber23).setTextColor(colorText)
        findViewById<TextView>(R.id.tvRoomOrLaneNumber).setTextColor(colorText)
    }

    fun setContent(shouldBlink: Boolean, queue: Queue?, bgDrawable: Drawable?) {
        if (bgDrawable != null) {
            findViewById<FrameLayout>(R.id.rootViewItemQueueLandscape).background = bgDrawable
        }
        if (queue != null) {
            findViewById<TextView>(R.id.tvQueueNumber23).text = queue.q_no.trim()
            // An empty room gives an empty text without calling RoomHelper.
            findViewById<TextView>(R.id.tvRoomOrLaneNumber).text =
                if (queue.room != "") RoomHelper.getRoomNumber(queue.room) else ""
        } else {
            findViewById<TextView>(R.id.tvQueueNumber23).text = ""
            findViewById<TextView>(R.id.tvRoomOrLaneNumber).text = ""
        }

        if (shouldBlink) {
            startBlinkingQueue()
        }
    }

    private fun startBlinkingQueue() {

        // Cancel a blink still running and restore visibility, so the new cycle starts in phase.
        // The room text is restored only when showRoomNo is "true", matching the toggle below.
        if (mBlinkingQueueTextDisposable != null && !mBlinkingQueueTextDisposable!!.isDisposed) {
            mBlinkingQueueTextDisposable?.dispose()
            findViewById<TextView>(R.id.tvQueueNumber23).visibility = VISIBLE
            if (Parameter.showRoomNo == "true") findViewById<TextView>(R.id.tvRoomOrLaneNumber).visibility =
                VISIBLE
        }

        // Eight ticks a second apart, the first after one second, delivered on the main thread.
        // Each tick flips the texts, which end visible after the even count of flips.
        mBlinkingQueueTextDisposable = Observable
            .intervalRange(
                0,
                8,
                1000,
                1000, TimeUnit.MILLISECONDS
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val txtQueueNo = findViewById<TextView>(R.id.tvQueueNumber23)
                txtQueueNo?.let {
                    when (it.visibility) {
                        VISIBLE -> txtQueueNo.visibility = INVISIBLE
                        INVISIBLE -> txtQueueNo.visibility = VISIBLE
                        else -> {
                        }
                    }
                }

                // When showRoomNo is anything but "true", the room text keeps whatever visibility
                // it already has.
                if (Parameter.showRoomNo == "true") {
                    val txtRoomNo = findViewById<TextView>(R.id.tvRoomOrLaneNumber)
                    txtRoomNo?.let {
                        when (it.visibility) {
                            VISIBLE -> txtRoomNo.visibility = INVISIBLE
                            INVISIBLE -> txtRoomNo.visibility = VISIBLE
                            else -> {
                            }
                        }
                    }
                }
            }, {
                Log.e(TAG, "error on blink text queue:" + it.message)
            })

    }
}
