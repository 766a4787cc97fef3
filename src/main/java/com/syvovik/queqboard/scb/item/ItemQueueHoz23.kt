/*
 * Shows a queue number and a room or lane number in a horizontal board cell. Both constructors
 * reach init, which inflates item_queue_hoz_23 and reads the blinkingText attribute. setContent
 * applies an optional background, fills the texts from the call, or blanks them when there is
 * none, and starts a blink when asked. startBlinkingQueue toggles the queue number each second for
 * eight ticks, and toggles the room text as well only while GlobalVar.show_room_no is "true".
 */
package com.syvovik.queqboard.scb.item

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.syvovik.queqboard.scb.R
import com.syvovik.queqboard.scb.helper.RoomHelper
import com.syvovik.queqboard.scb.model.M_Call
import com.syvovik.queqboard.scb.service.GlobalVar
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.item_queue_hoz_23.view.*
import java.util.concurrent.TimeUnit

class ItemQueueHoz23 : FrameLayout {

    private var mBlinkingQueueTextDisposable: Disposable? = null
    private val TAG = ItemQueueHoz23::class.java.simpleName
    var mBlinkingText = false

    /**
     * Passes a null attribute set, so the styleable lookup falls back to defaults and
     * mBlinkingText stays false.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
        init(attr)
    }

    private fun init(attr: AttributeSet?) {
        inflate(context, R.layout.item_queue_hoz_23, this)
        // blinkingText of the styleable sets mBlinkingText, which is false when the attribute is
        // absent. The array is recycled in finally.
        val typedArray: TypedArray = context.theme.obtainStyledAttributes(attr, R.styleable.ItemQueueHoz23, 0, 0)

        try {
            mBlinkingText = typedArray.getBoolean(R.styleable.ItemQueueHoz23_blinkingText, false)
        } finally {
            typedArray.recycle()
        }
    }

    fun setTextColor(colorText: Int) {
        tvQueueNumber23.setTextColor(colorText)
        tvRoomOrLaneNumber.setTextColor(colorText)
    }

    /**
     * A null bgDrawable keeps the background already on the cell.
     */
    fun setContent(shouldBlink: Boolean, queue: M_Call?, bgDrawable: Drawable?) {
        bgDrawable?.let {
            rootViewItemQueueLandscape.background = it
        }
        if (queue != null) {
            tvQueueNumber23.text = queue.q_no.trim()
            // An empty room shows nothing; any other value goes through RoomHelper.getRoomNumber.
            tvRoomOrLaneNumber.text = when (queue.room) {
                "" -> ""
                else -> {
                    RoomHelper.getRoomNumber(queue.room)
                }
            }
        } else {
            tvQueueNumber23.text = ""
            tvRoomOrLaneNumber.text = ""
        }
        // Blinking does not depend on queue, so an empty cell can blink blank text.
        if (shouldBlink) startBlinkingQueue()
    }

    private fun startBlinkingQueue() {

        // A running blink is stopped and the texts shown again so the next eight toggles end
        // visible; the room text is made visible only when show_room_no is "true".
        if (mBlinkingQueueTextDisposable != null && !mBlinkingQueueTextDisposable!!.isDisposed) {
            mBlinkingQueueTextDisposable!!.dispose()
            tvQueueNumber23.visibility = View.VISIBLE
            if (GlobalVar.show_room_no.contentEquals("true")) tvRoomOrLaneNumber.visibility = View.VISIBLE
        }
        // Eight ticks one second apart, the first after one second, each handled on the main
        // thread; an even number of toggles returns each text to its starting visibility.
        mBlinkingQueueTextDisposable = Observable.intervalRange(0, 8, 1000, 1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ tick: Long? ->
                    tvQueueNumber23?.let {
                        // Only VISIBLE and INVISIBLE swap; a GONE view stays GONE.
                        when (it.visibility) {
                            View.VISIBLE -> it.visibility = View.INVISIBLE
                            View.INVISIBLE -> it.visibility = View.VISIBLE
                        }
                    }
                    // show_room_no is read on every tick, so a change during a blink takes effect
                    // from the next tick.
                    if (GlobalVar.show_room_no.contentEquals("true")) {
                        tvRoomOrLaneNumber?.let {
                            when (it.visibility) {
                                View.VISIBLE -> it.visibility = View.INVISIBLE
                                View.INVISIBLE -> it.visibility = View.VISIBLE
                            }
                        }
                    }

                }, { throwable: Throwable ->
                    Log.e(TAG, "error on blink text queue:" + throwable.message)
                })
    }

}
