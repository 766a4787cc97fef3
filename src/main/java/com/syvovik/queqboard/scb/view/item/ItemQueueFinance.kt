/*
 * Renders one finance queue tile that holds only a queue number, with an optional caller-supplied
 * background and a short blink of the number. The two-argument constructor inflates the layout and
 * reads the blinkingText flag from the ItemQueueHoz23 styleable into mBlinkingText. setContent
 * swaps in the background when one is given, writes the trimmed queue number or clears it, and
 * starts the blink only when shouldBlink is true. The blink subscription is kept between calls, so
 * a new blink cancels the running one first.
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
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class ItemQueueFinance : RelativeLayout {
    private val TAG = ItemQueueFinance::class.java.simpleName
    /**
     * Running blink subscription, kept so that the next blink can dispose it.
     */
    private var mBlinkingQueueTextDisposable: Disposable? = null
    var mBlinkingText = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    private fun init(attr: AttributeSet) {
        View.inflate(context, R.layout.item_queue_finance, this)

        //get attribute queue
        val array = context.theme.obtainStyledAttributes(attr, R.styleable.ItemQueueHoz23, 0, 0)
        // Reads blinkingText of the ItemQueueHoz23 styleable, false when absent; finally recycles
        // the TypedArray even if the read throws.
        try {
            mBlinkingText = array.getBoolean(R.styleable.ItemQueueHoz23_blinkingText, false)
        } finally {
            array.recycle()
        }
    }

    fun setTextColor(colorText: Int) {
        findViewById<TextView>(R.id.tvQueueNumberFin).setTextColor(colorText)
    }

    /**
     * A null bgDrawable keeps the current background. A false shouldBlink leaves any running blink
     * to finish on its own.
     */
    fun setContent(shouldBlink: Boolean, queue: Queue?, bgDrawable: Drawable?) {
        if (bgDrawable != null) {
            findViewById<RelativeLayout>(R.id.rootViewItemQueueLandscape).background = bgDrawable
        }
        if (queue != null) {
            findViewById<TextView>(R.id.tvQueueNumberFin).text = queue.q_no.trim()
        } else {
            findViewById<TextView>(R.id.tvQueueNumberFin).text = ""
        }

        if (shouldBlink) {
            startBlinkingQueue()
        }
    }

    private fun startBlinkingQueue() {

        // Cancel a blink still in progress and show the number, so the new cycle starts visible
        // rather than out of phase.
        if (mBlinkingQueueTextDisposable != null && !mBlinkingQueueTextDisposable!!.isDisposed) {
            mBlinkingQueueTextDisposable?.dispose()
            findViewById<TextView>(R.id.tvQueueNumberFin).visibility = View.VISIBLE
        }

        // Eight one-second ticks, the first after one second, handled on the main thread. Each
        // tick flips the number between VISIBLE and INVISIBLE, so after eight flips it ends
        // visible; a GONE number is left alone.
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
                val txtQueueNo = findViewById<TextView>(R.id.tvQueueNumberFin)
                txtQueueNo?.let {
                    when (it.visibility) {
                        View.VISIBLE -> txtQueueNo.visibility = View.INVISIBLE
                        View.INVISIBLE -> txtQueueNo.visibility = View.VISIBLE
                        else -> {
                        }
                    }
                }

            }, {
                Log.e(TAG, "error on blink text queue:" + it.message)
            })

    }
}
