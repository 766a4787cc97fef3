/*
 * Provides a row view that shows one call's queue number and room number and can make them blink.
 * Each constructor inflates the layout and reads the blinkingText attribute. setContent then fills
 * the texts and background and, when asked, starts the blink, which restarts cleanly if it is
 * called again while a previous blink is still running. Room number blinking depends on
 * GlobalVar.show_room_no being exactly "true".
 */
package com.syvovik.queqboard.scb.item

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.graphics.drawable.Drawable
import com.syvovik.queqboard.scb.R
import com.syvovik.queqboard.scb.helper.RoomHelper
import com.syvovik.queqboard.scb.model.M_Call
import com.syvovik.queqboard.scb.service.GlobalVar
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.item_queue.view.*

class ItemQueue : RelativeLayout {

    private val TAG = ItemQueue::class.java.simpleName
    // Holds the running blink subscription so that a new blink can cancel the previous one.
    private var mBlinkingQueueTextDisposable: Disposable? = null
    var mBlinkingText: Boolean = false

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        // Inflates into this view as the parent, so the tvQueueNumber and tvRoomNumber views
        // resolve on it.
        View.inflate(context, R.layout.item_queue, this)
        attrs?.let {
            val typedArray = context.theme.obtainStyledAttributes(it, R.styleable.ItemQueueHoz23, 0, 0)
            try {
                // blinkingText is declared in ItemQueueHoz23. recycle runs even if reading
                // fails.
                mBlinkingText = typedArray.getBoolean(R.styleable.ItemQueueHoz23_blinkingText, false)
            } finally {
                typedArray.recycle()
            }
        }
    }

    fun ClosedRange<Int>.random(): Int{
        val randomObject = java.util.Random()
        // Yields start through endInclusive: (1..5) picks 1 to 5, and (3..3) gives 3.
        return randomObject.nextInt(endInclusive - start + 1) + start
    }

    fun setTextColor(colorText: Int) {
        tvQueueNumber.setTextColor(colorText)
        tvRoomNumber.setTextColor(colorText)
    }

    fun setContent(shouldBlink: Boolean, queue: M_Call?, bgDrawable: Drawable?) {
        // A null drawable keeps the current background rather than clearing it.
        bgDrawable?.let {
            rootViewItemQueue.background = it
        }

        queue?.let {
            // set queue number
            tvQueueNumber.apply {
                text = it.q_no.trim()
            }

            // set room number
            tvRoomNumber.apply {
                // An empty room shows as empty; any other room goes through getRoomNumber, so
                // "Exam Room 12" shows "12".
                text =
                    when(it.room){
                        "" -> ""
                        else -> RoomHelper.getRoomNumber(it.room)
                    }
            }
        } ?: run{
            // A null call blanks both texts instead of leaving the previous ones in place.
            tvQueueNumber.text = ""
            tvRoomNumber.text = ""
        }

        if (shouldBlink)
            startBlinkingQueue()
    }

    private fun startBlinkingQueue(){
        // Cancelling a still-running blink could leave a text invisible, so both are forced
        // visible first; the room text is restored only when room numbers are shown.
        if (mBlinkingQueueTextDisposable != null && !mBlinkingQueueTextDisposable!!.isDisposed) {
            mBlinkingQueueTextDisposable?.dispose()
            tvQueueNumber.visibility = View.VISIBLE
            if (GlobalVar.show_room_no.contentEquals("true"))
                tvRoomNumber.visibility = View.VISIBLE
        }

        // Emits eight ticks, the first after 1000 ms and then one every 1000 ms. Each tick toggles
        // visibility, and because eight toggles is an even number, a text that started visible is
        // visible again after 8 seconds.
        mBlinkingQueueTextDisposable = Observable.intervalRange(0, 8, 1000, 1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            tvQueueNumber?.visibility.let {
                                // Only VISIBLE and INVISIBLE flip; a GONE view is left as it is.
                                when (it) {
                                    View.VISIBLE -> tvQueueNumber?.visibility = View.INVISIBLE
                                    View.INVISIBLE -> tvQueueNumber?.visibility = View.VISIBLE
                                }
                            }

                            if (GlobalVar.show_room_no.contentEquals("true")) {
                                tvRoomNumber?.visibility.let {
                                    when (it) {
                                        View.VISIBLE -> tvRoomNumber?.visibility = View.INVISIBLE
                                        View.INVISIBLE -> tvRoomNumber?.visibility = View.VISIBLE
                                    }
                                }
                            }
                        }, { e ->
                    Log.e(TAG, "error on blink text queue:" + e.message)
                }
                )
    }


}
