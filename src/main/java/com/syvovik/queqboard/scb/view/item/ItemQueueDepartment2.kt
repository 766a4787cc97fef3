/*
 * Renders one queue tile as a queue number and a room number over a rounded coloured background,
 * and marks the current queue with a thick stroke and blinking text. setContent paints the fill
 * from bg and fills or clears the two texts. It then either starts the blink, or clears the
 * stroke, cancels any running blink and makes both texts visible again. startBlinkingQueue swaps
 * in a fresh drawable, recolours the texts and the stroke to bgCall, and toggles both texts on the
 * main thread for eight one-second ticks. The blink subscription is the only state kept between
 * calls, so each new blink first cancels the previous one.
 */
package com.syvovik.queqboard.scb.view.item

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.syvovik.queqboard.scb.R
import com.syvovik.queqboard.scb.model.Queue
import com.syvovik.queqboard.scb.utility.RoomHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class ItemQueueDepartment2 : RelativeLayout {
    private val tag = this::class.java.simpleName
    /**
     * Current blink subscription, kept so that a later setContent or blink can dispose it before
     * the texts' visibility is reset.
     */
    private var mBlinkingQueueTextDisposable: Disposable? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    /**
     * All three constructors call this, so the child views looked up by id below exist once
     * construction returns.
     */
    private fun init() {
        View.inflate(context, R.layout.item_queue_department2, this)
    }

    fun setTextColor(colorText: Int) {
        findViewById<BaselineTextView>(R.id.tvRoomNumber).setTextColor(colorText)
        findViewById<BaselineTextView>(R.id.tvQueueNumber).setTextColor(colorText)
    }

    fun setContent(isCurrentQueue: Boolean, queue: Queue?, bg: String, bgCall: String) {
        val root = findViewById<ConstraintLayout>(R.id.rootViewItemQueue)
        // mutate() gives this view its own drawable state, so recolouring does not spill onto
        // other tiles built from the same resource. The cast fails if the layout background is not
        // a GradientDrawable, and Color.parseColor throws on a string it cannot parse.
        val backgroundDrawable = root.background.mutate() as GradientDrawable
        backgroundDrawable.setColor(Color.parseColor(bg))
        if (queue != null) {
            findViewById<BaselineTextView>(R.id.tvQueueNumber).text = queue.q_no.trim()
            findViewById<BaselineTextView>(R.id.tvRoomNumber).text =
                if (queue.room != "") RoomHelper.getRoomNumber(queue.room) else ""
        } else {
            findViewById<BaselineTextView>(R.id.tvRoomNumber).text = ""
            findViewById<BaselineTextView>(R.id.tvQueueNumber).text = ""
            // An empty slot gets a zero-width stroke in the call colour (as does any non-current
            // one, below).
            backgroundDrawable.setStroke(0, Color.parseColor(bgCall))
        }

        if (isCurrentQueue) {
            startBlinkingQueue(bg, bgCall)
        } else {
            // A tile that was current loses its thick stroke and blink; the caller sets its text
            // colour.
            backgroundDrawable.setStroke(0, Color.parseColor(bgCall))
            mBlinkingQueueTextDisposable?.dispose()
            findViewById<BaselineTextView>(R.id.tvRoomNumber).visibility = View.VISIBLE
            findViewById<BaselineTextView>(R.id.tvQueueNumber).visibility = View.VISIBLE
        }
    }

    private fun startBlinkingQueue(bg: String, bgCall: String) {

        findViewById<BaselineTextView>(R.id.tvRoomNumber).setTextColor(Color.parseColor(bgCall))
        findViewById<BaselineTextView>(R.id.tvQueueNumber).setTextColor(Color.parseColor(bgCall))
        // Replacing the background discards the drawable mutated in setContent, so the fill colour
        // is set again on the new one, with a 4 px stroke in bgCall.
        findViewById<ConstraintLayout>(R.id.rootViewItemQueue).setBackgroundResource(R.drawable.item_department2_red)
        val root = findViewById<ConstraintLayout>(R.id.rootViewItemQueue)
        val backgroundDrawable = root.background.mutate() as GradientDrawable
        backgroundDrawable.setColor(Color.parseColor(bg))
        backgroundDrawable.setStroke(4, Color.parseColor(bgCall))

        // If a blink is still running, cancel it and show both texts so the new cycle starts from
        // visible. Otherwise a text left hidden mid-cycle would blink out of phase and end hidden.
        if (mBlinkingQueueTextDisposable != null && !mBlinkingQueueTextDisposable!!.isDisposed) {
            mBlinkingQueueTextDisposable?.dispose()
            findViewById<BaselineTextView>(R.id.tvRoomNumber).visibility = View.VISIBLE
            findViewById<BaselineTextView>(R.id.tvQueueNumber).visibility = View.VISIBLE
        }

        // Eight ticks, the first after one second and then one each second. Each tick flips both
        // texts, so after the eighth flip (an even count) they end visible, as they began. Ticks
        // arrive on the main thread because views may only be touched there.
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
                val txtQueueNo = findViewById<BaselineTextView>(R.id.tvQueueNumber)
                txtQueueNo?.let {
                    // GONE or any other state is left as it is; only VISIBLE and INVISIBLE swap.
                    when (it.visibility) {
                        View.VISIBLE -> txtQueueNo.visibility = View.INVISIBLE
                        View.INVISIBLE -> txtQueueNo.visibility = View.VISIBLE
                        else -> {
                        }
                    }
                }

                val txtRoomNo = findViewById<BaselineTextView>(R.id.tvRoomNumber)
                txtRoomNo?.let {
                    when (it.visibility) {
                        View.VISIBLE -> txtRoomNo.visibility = View.INVISIBLE
                        View.INVISIBLE -> txtRoomNo.visibility = View.VISIBLE
                        else -> {
                        }
                    }
                }

            }, {
                Log.e(tag, "error on blink text queue:" + it.message)
            })

    }
}
