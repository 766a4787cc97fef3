/*
 * View lookups by id inside a queue item: its RelativeLayout root and the queue and room number
 * labels, read from the item view rather than an activity.
 */
package kotlinx.android.synthetic.main.item_queue.view

val android.view.View.rootViewItemQueue: android.widget.RelativeLayout get() = findViewById(com.syvovik.queqboard.scb.R.id.rootViewItemQueue)
val android.view.View.tvQueueNumber: android.widget.TextView get() = findViewById(com.syvovik.queqboard.scb.R.id.tvQueueNumber)
val android.view.View.tvRoomNumber: android.widget.TextView get() = findViewById(com.syvovik.queqboard.scb.R.id.tvRoomNumber)
