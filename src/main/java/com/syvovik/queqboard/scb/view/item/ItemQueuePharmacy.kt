/*
 * Shows one pharmacy queue number in a row and can blink it. setContent fills or clears the number
 * and may start startBlinkingQueue, whose Rx subscription is kept in mBlinkingQueueTextDisposable
 * so a new blink cancels the old one.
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

class ItemQueuePharmacy : RelativeLayout {

    private val TAG = ItemQueuePharmacy::class.java.simpleName
    /**
     * Lets a restart dispose the running blink timer first.
     */
    private var mBlinkingQueueTextDisposable: Disposable? = null

    /**
     * Read from the blinkingText XML attribute, default false; blinking itself follows
     * setContent's shouldBlink argument.
     */
    var mBlinkingText = false

    constructor(context: Context) : super(context)

    /**
     * Only this constructor inflates item_queue_pharmacy, so the looked-up views exist only for
     * rows built from XML.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    private fun init(attr: AttributeSet?) {
        inflate(context, R.layout.item_queue_pharmacy, this)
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
    }

    fun setContent(shouldBlink: Boolean, queue: Queue?, bgDrawable: Drawable?) {
        bgDrawable?.let {
            // The root id is shared with the landscape row's layout; a null drawable keeps the
            // current background.
            findViewById<RelativeLayout>(R.id.rootViewItemQueueLandscape).background = it
        }

        if (queue != null) {
            findViewById<TextView>(R.id.tvQueueNumberLand).text = queue.q_no.trim()
        } else {
            // A null queue clears the number rather than keeping the previous one.
            findViewById<TextView>(R.id.tvQueueNumberLand).text = ""
        }

        // False does not stop a blink already running.
        if (shouldBlink) startBlinkingQueue()
    }

    private fun startBlinkingQueue() {
        // Cancelling a running blink may leave the number hidden, so it is forced visible before
        // the new cycle starts.
        if (mBlinkingQueueTextDisposable != null && mBlinkingQueueTextDisposable?.isDisposed == false) {
            mBlinkingQueueTextDisposable?.dispose()
            findViewById<TextView>(R.id.tvQueueNumberLand).visibility = View.VISIBLE
        }

        //toggle queue number visibility once a second, 8 times
        mBlinkingQueueTextDisposable = Observable.intervalRange(0, 8, 1000, 1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ timer ->
                    val v = findViewById<TextView>(R.id.tvQueueNumberLand)
                    // Eight ticks one second apart on the main thread; the even count means a
                    // shown number hides at 1 s and is shown again at 8 s.
                    v?.let { it ->
                        when (it.visibility) {
                            // A GONE view is not toggled.
                            View.VISIBLE -> it.visibility = View.INVISIBLE
                            View.INVISIBLE -> it.visibility = View.VISIBLE
                        }
                    }
                },
                        { throwable ->
                            Log.e(TAG, "error on blink text queue:" + throwable.message)
                        })
    }
}
