/*
 * View lookups by id inside an item_queue_hoz_23 item: a FrameLayout root that shares the finance
 * item's id, the tvQueueNumber23 label and the tvRoomOrLaneNumber label.
 */
package kotlinx.android.synthetic.main.item_queue_hoz_23.view

val android.view.View.rootViewItemQueueLandscape: android.widget.FrameLayout get() = findViewById(com.syvovik.queqboard.scb.R.id.rootViewItemQueueLandscape)
val android.view.View.tvQueueNumber23: android.widget.TextView get() = findViewById(com.syvovik.queqboard.scb.R.id.tvQueueNumber23)
val android.view.View.tvRoomOrLaneNumber: android.widget.TextView get() = findViewById(com.syvovik.queqboard.scb.R.id.tvRoomOrLaneNumber)
