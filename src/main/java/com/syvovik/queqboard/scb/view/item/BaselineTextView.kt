package com.syvovik.queqboard.scb.view.item

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.syvovik.queqboard.scb.R

/**
 * TextView sized to the ink bounds of its text, drawn with its own Paint, with no font padding
 * around it.
 */
@SuppressLint("AppCompatCustomView")
class BaselineTextView(context: Context, attrs: AttributeSet) : TextView(context, attrs) {
    // The typeface is set here too, so that measuring before the first draw sizes the text in
    // the font it is drawn in.
    private val mPaint = Paint().apply { typeface = ResourcesCompat.getFont(context, R.font.rsu) }
    private val mBounds = Rect()

    override fun onDraw(canvas: Canvas) {
        // super.onDraw is not called, so only this manual drawing appears.
        val text = calculateTextParams()
        val originalTextLeftXPosition = mBounds.left
        // Use text bottom position as baseline for canvas.drawText()
        val originalTextBottomYPosition = mBounds.bottom
        // Move mBounds start position to (0, 0)
        mBounds.offset(-mBounds.left, -mBounds.top)
        mPaint.apply {
            isAntiAlias = true
            color = currentTextColor
            // Always draws with R.font.rsu, whatever typeface is set on the view.
            typeface = ResourcesCompat.getFont(context, R.font.rsu)
        }
        // Shifting x by -left puts the first glyph's ink at 0. For example, left = 2 draws at x =
        // -2. The baseline lands at y = -top.
        canvas.drawText(
            text,
            -originalTextLeftXPosition.toFloat(),
            (mBounds.bottom - originalTextBottomYPosition).toFloat(),
            mPaint
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        calculateTextParams()
        // The height spans only from the top of the ink to the baseline. For bounds top -30 and
        // bottom 8, it measures 31, with the baseline at y = 30.
        setMeasuredDimension(mBounds.width() + 1, -mBounds.top + 1)
    }

    private fun calculateTextParams(): String {
        val text = text.toString()
        val textLength = text.length
        // Keeps the paint size in step with the view's textSize so the bounds match the rendered
        // text.
        mPaint.textSize = textSize
        // Get text dimension
        mPaint.getTextBounds(text, 0, textLength, mBounds)
        if (textLength == 0) { // If the text is empty, set the right bound of mBounds the same as the left
            mBounds.right = mBounds.left
        }
        return text
    }
}
