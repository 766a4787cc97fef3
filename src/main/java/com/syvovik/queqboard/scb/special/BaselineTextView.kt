/*
 * Draws a TextView's text itself so the view hugs the glyph outlines rather than the usual line
 * box. calculateTextParams refreshes the shared mBounds at the current size and font; onMeasure
 * sizes the view from it, and onDraw re-measures before shifting it.
 */
package com.syvovik.queqboard.scb.special

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.syvovik.queqboard.scb.R

class BaselineTextView : TextView {
    private val mPaint: Paint = Paint()
    private val mBounds: Rect = Rect()

    constructor(context: Context?, attrs: AttributeSet?) : super(
        context,
        attrs
    )

    override fun onDraw(canvas: Canvas) {
        val text = calculateTextParams()
        val left = mBounds.left
        val bottom = mBounds.bottom
        // With bounds left 2, top -30, bottom 8, this makes bottom 38, so text draws at x -2 and
        // baseline y 30, putting the glyph top at 0.
        mBounds.offset(-mBounds.left, -mBounds.top)
        mPaint.isAntiAlias = true
        mPaint.color = currentTextColor
        val face: Typeface? = ResourcesCompat.getFont(context, R.font.font)
        mPaint.setTypeface(face)
        canvas.drawText(text, -left.toFloat(), (mBounds.bottom - bottom).toFloat(), mPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        calculateTextParams()
        // Height spans from the glyph top down to the baseline, plus one pixel.
        setMeasuredDimension(mBounds.width() + 1, -mBounds.top + 1)
    }

    private fun calculateTextParams(): String {
        val text = text.toString()
        val textLength = text.length
        mPaint.setTextSize(getTextSize())
        // Measured with the font it is drawn with, from the first layout on.
        mPaint.setTypeface(ResourcesCompat.getFont(context, R.font.font))
        mPaint.getTextBounds(text, 0, textLength, mBounds)
        if (textLength == 0) {
            mBounds.right = mBounds.left
        }
        return text
    }
}
