/*
 * Overrides smoothScrollToPosition with a LinearSmoothScroller whose time per pixel is
 * MILLISECONDS_PER_INCH divided by the screen density. This fixes the scroll speed at one inch per
 * 200 ms on any screen.
 */
package com.syvovik.queqboard.scb.utility

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * A LinearLayoutManager whose smooth scroll runs slower than the default, so page changes on the
 * board can be followed.
 */
class CustomSpeedLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val scroller = object : LinearSmoothScroller(recyclerView.context) {
            // At 160 dpi each pixel takes 200 / 160 = 1.25 ms, so 800 pixels take one second.
            // Denser screens give fewer ms per pixel but the same time per inch.
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float =
                MILLISECONDS_PER_INCH / displayMetrics.densityDpi
        }
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }

    companion object {
        private const val MILLISECONDS_PER_INCH = 200f
    }
}
