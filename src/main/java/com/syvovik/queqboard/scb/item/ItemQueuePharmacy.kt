/*
 * Shows a single called queue number for a pharmacy row, inflated from item_queue_pharmacy into
 * this view. setContent sets the text and an optional background and may start a blink. The blink
 * is an RxJava timer whose Disposable is kept, so a later call cancels the earlier run first. The
 * attribute set and view ids are shared with the landscape row (ItemQueueHoz23,
 * rootViewItemQueueLandscape, tvQueueNumberLand), so the pharmacy layout has to define those same
 * ids for the lookups here to find them.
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
import com.syvovik.queqboard.scb.model.M_Call
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class ItemQueuePharmacy : RelativeLayout {

    private val TAG = ItemQueuePharmacy::class.java.simpleName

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
     * Only the two-argument constructor calls this, so views built any other way have no inflated
     * layout and mBlinkingText stays false.
     */
    private fun init(attr: AttributeSet) {
        inflate(context, R.layout.item_queue_pharmacy, this)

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
    }

    /**
     * A null bgDrawable keeps the existing background, and a null queue blanks the number. Passing
     * shouldBlink as false leaves any running blink alone.
     */
    fun setContent(shouldBlink: Boolean, queue: M_Call?, bgDrawable: Drawable?) {
        bgDrawable?.let {
            findViewById<RelativeLayout>(R.id.rootViewItemQueueLandscape)
                .background = it
        }

        if (queue != null) {
            findViewById<TextView>(R.id.tvQueueNumberLand).text = queue.q_no.trim()
        } else {
            findViewById<TextView>(R.id.tvQueueNumberLand).text = ""
        }
        if (shouldBlink) {
            startBlinkingQueue()
        }
    }

    private fun startBlinkingQueue() {
        // Resetting the number to VISIBLE after cancelling keeps the new run from starting with it
        // hidden.
        if (mBlinkingQueueTextDisposable != null && !mBlinkingQueueTextDisposable!!.isDisposed) {
            mBlinkingQueueTextDisposable!!.dispose()
            findViewById<TextView>(R.id.tvQueueNumberLand).visibility = View.VISIBLE
        }

        // Eight ticks one second apart, the first after one second, flip the number's visibility
        // on the main thread. Because the count is even, the number ends VISIBLE, and a number
        // that is GONE is never changed.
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
            }, {
                Log.e(TAG, "error on blink text queue:${it.message}")
            })
    }
}
