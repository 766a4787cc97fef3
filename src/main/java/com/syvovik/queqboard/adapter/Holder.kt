/*
 * Holds the four views of one language row, looked up once when the row is created.
 */
package com.syvovik.queqboard.adapter

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.syvovik.queqboard.scb.R

/**
 * A missing id makes construction throw, since each property is non-null.
 */
class Holder(view : View) : RecyclerView.ViewHolder(view) {
    val item : TextView = view.findViewById(R.id.textLangName)
    val iconCheck: ImageView = view.findViewById(R.id.checkLanguage)
    val viewLine: View = view.findViewById(R.id.viewLine)
    val lineLang: ConstraintLayout = view.findViewById(R.id.lineLanguage)
}
