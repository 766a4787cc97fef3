/*
 * Header row for the landscape queue list: it inflates item_queue_landscape_header into itself and
 * takes its two column titles from Language strings through setRoomTypeLabel.
 */
package com.syvovik.queqboard.scb.item

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.syvovik.queqboard.scb.R
import com.syvovik.queqboard.scb.language.Language

class ItemQueueLandscapeHeader : RelativeLayout {

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    private fun init() {
        // Because the layout is inflated with a null root and then added, the layout_* attributes
        // of its root view are ignored. Only the two-argument constructor does this.
        addView(
            LayoutInflater.from(context).inflate(
                R.layout.item_queue_landscape_header
                , null
            )
        )
    }

    fun setRoomTypeLabel(roomType: String) {
        findViewById<TextView>(R.id.tvQueueNumberHeader).text = Language.queueCalled
        // Only the exact strings "lane" and "blank" are special; any other value, including an
        // empty one, shows the room title.
        if (roomType == "lane") {
            findViewById<TextView>(R.id.tvRoomOrLaneNumberHeader).text = Language.queueLane
        } else if (roomType == "blank") {
            findViewById<TextView>(R.id.tvRoomOrLaneNumberHeader).text = ""
        } else {
            findViewById<TextView>(R.id.tvRoomOrLaneNumberHeader).text = Language.queueRoom
        }

    }
}
