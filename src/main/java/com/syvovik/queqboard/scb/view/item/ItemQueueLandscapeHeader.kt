/*
 * Header row for the landscape queue list, holding the captions for the queue number and room type
 * columns.
 */
package com.syvovik.queqboard.scb.view.item

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView

import com.syvovik.queqboard.scb.R
import com.syvovik.queqboard.scb.utility.Language

class ItemQueueLandscapeHeader : RelativeLayout {
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    private fun init() {
        // With a null parent the layout root's layout_ attributes are not applied; the tree is
        // added with default parameters.
        addView(LayoutInflater.from(context).inflate(R.layout.item_queue_landscape_header, null))
    }

    /**
     * Call after construction; captions come from Language for this context.
     */
    fun setRoomTypeLabel() {
        findViewById<TextView>(R.id.tvQueueNumberHeader).text = Language.queueNumber(context)
        findViewById<TextView>(R.id.tvRoomOrLaneNumberHeader).text = Language.roomType(context)
    }
}
