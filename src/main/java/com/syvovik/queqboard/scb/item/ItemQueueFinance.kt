/*
 * Shows a single queue number in a finance board cell. The constructor that takes an AttributeSet
 * calls init, which inflates item_queue_finance and reads the blinkingText attribute. setContent
 * applies an optional background, sets the trimmed queue number or blank text when there is no
 * call, and starts a blink when asked. The blink toggles the number's visibility once a second for
 * eight ticks through an Rx timer held in mBlinkingQueueTextDisposable, and a new blink first
 * stops one still running.
 */
package com.syvovik.queqboard.scb.item

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import com.syvovik.queqboard.scb.R
import com.syvovik.queqboard.scb.model.M_Call
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.item_queue_finance.view.*
import java.util.concurrent.TimeUnit

class ItemQueueFinance : RelativeLayout {

    private var mBlinkingQueueTextDisposable: Disposable? = null
    private val TAG = ItemQueueFinance::class.java.simpleName
    /**
     * Set from the blinkingText attribute in init; setContent uses its own shouldBlink argument
     * instead.
     */
    var mBlinkingText = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private fun init(attr: AttributeSet?) {
        inflate(context, R.layout.item_queue_finance, this)
        // This reads the ItemQueueHoz23 styleable. blinkingText gives mBlinkingText, which is
        // false when the attribute is absent.
        val typedArray: TypedArray = context.theme.obtainStyledAttributes(attr, R.styleable.ItemQueueHoz23, 0, 0)

        try {
            mBlinkingText = typedArray.getBoolean(R.styleable.ItemQueueHoz23_blinkingText, false)
        } finally {
            typedArray.recycle()
        }
    }

    fun setTextColor(colorText: Int) {
        tvQueueNumberFin.setTextColor(colorText)
    }

    /**
     * A null bgDrawable leaves the current background in place.
     */
    fun setContent(shouldBlink: Boolean, queue: M_Call?, bgDrawable: Drawable?) {
        bgDrawable?.let {
            rootViewItemQueueLandscape.background = it
        }
        if (queue != null) {
            tvQueueNumberFin.text = queue.q_no.trim()

        } else {
            tvQueueNumberFin.text = ""
        }
        // Blinking does not depend on queue, so an empty cell told to blink toggles blank text.
        if (shouldBlink) startBlinkingQueue()
    }

    private fun startBlinkingQueue() {


        // Stopping a running blink and showing the number again means each run begins from
        // VISIBLE, so its eight toggles leave the number visible.
        if (mBlinkingQueueTextDisposable != null && !mBlinkingQueueTextDisposable!!.isDisposed) {
            mBlinkingQueueTextDisposable!!.dispose()
            tvQueueNumberFin.visibility = View.VISIBLE
        }
        // Eight ticks, the first after one second and then one per second, handled on the main
        // thread so the view may be changed; an even count of toggles returns the number to its
        // starting visibility.
        mBlinkingQueueTextDisposable = Observable.intervalRange(0, 8, 1000, 1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ tick: Long? ->
                    tvQueueNumberFin?.let {
                        // GONE is not toggled, only VISIBLE and INVISIBLE.
                        when (it.visibility) {
                            View.VISIBLE -> it.visibility = View.INVISIBLE
                            View.INVISIBLE -> it.visibility = View.VISIBLE
                        }
                    }

                }, { throwable: Throwable ->
                    Log.e(TAG, "error on blink text queue:" + throwable.message)
                })
    }
}
