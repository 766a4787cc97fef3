/*
 * Shows one department board cell: a queue number and a room number over a coloured rounded
 * background, inflated from item_queue_department2 by every constructor. setContent restores the
 * base drawable, fills it with bg and sets the texts from the call, or blanks them and switches to
 * a white drawable when there is no call. For the current queue it passes on to
 * startBlinkingQueue, which swaps in the red drawable with a bgCall stroke and toggles both texts
 * once a second for eight seconds. The blink subscription is the only mutable state kept between
 * calls.
 */
package com.syvovik.queqboard.scb.item

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import com.syvovik.queqboard.scb.R
import com.syvovik.queqboard.scb.helper.RoomHelper
import com.syvovik.queqboard.scb.model.M_Call
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.item_queue_department2.view.*
import java.util.concurrent.TimeUnit

class ItemQueueDepartment2 : RelativeLayout {

    /**
     * Holds the running blink timer so that a later startBlinkingQueue can stop it before starting
     * another.
     */
    private var mBlinkingQueueTextDisposable: Disposable? = null
    private val tag = javaClass.simpleName

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        inflate(context, R.layout.item_queue_department2, this)
    }

    /**
     * On the current cell, startBlinkingQueue sets both text colours again, so a colour set here
     * lasts only until then.
     */
    fun setTextColor(colorText: Int) {
        tvRoomNumber.setTextColor(colorText)
        tvQueueNumber.setTextColor(colorText)
    }

    /**
     * bg is parsed on every call and bgCall only for the current cell; Color.parseColor throws
     * IllegalArgumentException on a string it cannot read.
     */
    fun setContent(isCurrentQueue: Boolean, queue: M_Call?, bg:String ,bgCall :String) {
        // The layout's own background comes back first, so a cell that was current loses its red
        // drawable and stroke. mutate keeps the colour to this cell's copy of the drawable.
        rootViewItemQueue.setBackgroundResource(R.drawable.bg_board_item_department2)
        val bgDrawable: GradientDrawable = rootViewItemQueue.background.mutate() as GradientDrawable
        bgDrawable.setColor(Color.parseColor(bg))
        if (queue != null) {
            tvQueueNumber.text = queue.q_no.trim()
            // An empty room shows nothing; any other value goes through RoomHelper.getRoomNumber.
            tvRoomNumber.text = when (queue.room) {
                "" -> ""
                else -> {
                    RoomHelper.getRoomNumber(queue.room)
                }
            }
        } else {
            tvRoomNumber.text = ""
            tvQueueNumber.text = ""
            // With no call the white drawable replaces the bg-filled one, so bg has no visible
            // effect on an empty cell.
            rootViewItemQueue.setBackgroundResource(R.drawable.item_department2_white)
        }
        // Blinking does not depend on queue, so a current but empty cell still gets the red frame.
        if (isCurrentQueue) startBlinkingQueue(bg,bgCall)
    }

    private fun startBlinkingQueue(bg:String ,bgCall :String) {
        // The room text takes a fixed dark blue while the queue number takes the call colour.
        tvRoomNumber.setTextColor(Color.parseColor("#102365"))
        tvQueueNumber.setTextColor(Color.parseColor(bgCall))
        // The red drawable is set first so that the cast and setColor below act on it rather than
        // on the old background; mutate keeps its colour and stroke to this cell.
        rootViewItemQueue.setBackgroundResource(R.drawable.item_department2_red)

        val bgDrawable: GradientDrawable = rootViewItemQueue.background.mutate() as GradientDrawable //get the drawable
        bgDrawable.setColor(Color.parseColor(bg)) // set the color
        bgDrawable.setStroke(4, Color.parseColor(bgCall))

        // A blink still running is stopped and both texts shown again, so the new run starts from
        // VISIBLE; stopped while hidden, eight more toggles would leave them hidden.
        if (mBlinkingQueueTextDisposable != null && !mBlinkingQueueTextDisposable!!.isDisposed) {
            mBlinkingQueueTextDisposable!!.dispose()
            tvRoomNumber.visibility = View.VISIBLE
            tvQueueNumber.visibility = View.VISIBLE
        }
        // Emits eight ticks, the first after one second and then one per second; the timer runs on
        // the io scheduler and each tick is handled on the main thread, where views may be
        // changed. Eight toggles from VISIBLE end on VISIBLE.
        mBlinkingQueueTextDisposable = Observable.intervalRange(0, 8, 1000, 1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ tick: Long? ->
                    tvQueueNumber?.let {
                        // Only VISIBLE and INVISIBLE swap; a GONE view is left as it is.
                        when (it.visibility) {
                            View.VISIBLE -> it.visibility = View.INVISIBLE
                            View.INVISIBLE -> it.visibility = View.VISIBLE
                        }
                    }

                    tvRoomNumber?.let {
                        when (it.visibility) {
                            View.VISIBLE -> it.visibility = View.INVISIBLE
                            View.INVISIBLE -> it.visibility = View.VISIBLE
                        }
                    }


                }, { throwable: Throwable ->
                    Log.e(tag, "error on blink text queue:" + throwable.message)
                })
    }
}
