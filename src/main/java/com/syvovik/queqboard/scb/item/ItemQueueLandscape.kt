/*
 * Shows one called queue entry in a landscape row: a queue number and a room or lane number
 * inflated from item_queue_landscape, with an optional background and text colour. Callers fill
 * the row through setContent, which can also start a short blink of the texts. The blink runs as
 * an RxJava timer whose Disposable is kept in a field, so each new blink cancels the one before
 * it. The room label only blinks when GlobalVar.show_room_no is the string "true".
 */
package com.syvovik.queqboard.scb.item

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.syvovik.queqboard.scb.R
import com.syvovik.queqboard.scb.helper.RoomHelper
import com.syvovik.queqboard.scb.model.M_Call
import com.syvovik.queqboard.scb.service.GlobalVar
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class ItemQueueLandscape : RelativeLayout {

    private val TAG = ItemQueueLandscape::class.java.simpleName

    /**
     * Read from the blinkingText attribute in init, and stays false when the view is built without
     * attributes.
     */
    var mBlinkingText: Boolean = false
    private var mBlinkingQueueTextDisposable: Disposable? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {

    }

    /**
     * Only the two-argument constructor calls this, so views built the other ways neither inflate
     * the layout nor read blinkingText.
     */
    private fun init(attr: AttributeSet) {
        inflate(context, R.layout.item_queue_landscape, this)

        // recycle in finally returns the TypedArray even if reading fails; blinkingText is
        // declared in ItemQueueHoz23.
        context.theme.obtainStyledAttributes(attr, R.styleable.ItemQueueHoz23, 0, 0)
            .apply {
                try {
                    mBlinkingText = getBoolean(R.styleable.ItemQueueHoz23_blinkingText, false)
                } finally {
                    recycle();
                }
            }
    }

    fun setTextColor(colorText: Int) {
        findViewById<TextView>(R.id.tvQueueNumberLand).setTextColor(colorText)
        findViewById<TextView>(R.id.tvRoomOrLaneNumber).setTextColor(colorText)
    }

    /**
     * A null bgDrawable keeps the current background, and a null queue clears both texts. Passing
     * shouldBlink as false does not stop a blink that is already running.
     */
    fun setContent(shouldBlink: Boolean, queue: M_Call?, bgDrawable: Drawable?) {
        bgDrawable?.let {
            findViewById<RelativeLayout>(R.id.rootViewItemQueueLandscape)
                .background = it
        }

        if (queue != null) {
            findViewById<TextView>(R.id.tvQueueNumberLand).text = queue.q_no.trim()
            findViewById<TextView>(R.id.tvRoomOrLaneNumber).apply {
                // An empty room shows an empty label without calling RoomHelper.
                this.text = when (queue.room) {
                    "" -> ""
                    else -> RoomHelper.getRoomNumber(queue.room)
                }
            }
        } else {
            findViewById<TextView>(R.id.tvQueueNumberLand).text = ""
            findViewById<TextView>(R.id.tvRoomOrLaneNumber).text = ""
        }
        if (shouldBlink) {
            startBlinkingQueue()
        }
    }

    private fun startBlinkingQueue() {
        // Cancelling a running blink can leave a label INVISIBLE, so it is set back to VISIBLE
        // first; otherwise the new run would start with the label hidden.
        if (mBlinkingQueueTextDisposable != null && !mBlinkingQueueTextDisposable!!.isDisposed) {
            mBlinkingQueueTextDisposable!!.dispose()
            findViewById<TextView>(R.id.tvQueueNumberLand).visibility = View.VISIBLE
            if (GlobalVar.show_room_no.contentEquals("true")) {
                findViewById<TextView>(R.id.tvRoomOrLaneNumber).visibility = View.VISIBLE
            }
        }

        // Emits 8 ticks, the first after 1000 ms and then one every 1000 ms. Each tick flips
        // visibility, so after 8 seconds the labels end VISIBLE, as they began, because 8 is even.
        // Ticks are delivered on the main thread because views may only be changed there.
        mBlinkingQueueTextDisposable = Observable.intervalRange(0,8, 1000, 1000, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                findViewById<TextView>(R.id.tvQueueNumberLand)?.let { it ->
                    when (it.visibility) {
                        View.VISIBLE -> it.visibility = View.INVISIBLE
                        View.INVISIBLE -> it.visibility = View.VISIBLE
                    }
                }
                if (GlobalVar.show_room_no.contentEquals("true")) {
                    findViewById<TextView>(R.id.tvRoomOrLaneNumber)?.let { it ->
                        when (it.visibility) {
                            View.VISIBLE -> it.visibility = View.INVISIBLE
                            View.INVISIBLE -> it.visibility = View.VISIBLE
                        }
                    }
                }
            }, {
                Log.e(TAG, "error on blink text queue:${it.message}")
            })
    }
}
