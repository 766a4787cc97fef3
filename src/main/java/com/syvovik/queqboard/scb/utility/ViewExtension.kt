/*
 * Sets the fill colour of a view's GradientDrawable background; any other background throws
 * ClassCastException.
 */
package com.syvovik.queqboard.scb.utility

import android.graphics.drawable.GradientDrawable
import android.view.View

fun View.setGradientDrawableColor(color: Int) {
    (background as GradientDrawable).setColor(color)
}
