/*
 * View lookups by id inside a finance queue item: its RelativeLayout root and the tvQueueNumberFin
 * label.
 */
package kotlinx.android.synthetic.main.item_queue_finance.view

val android.view.View.rootViewItemQueueLandscape: android.widget.RelativeLayout get() = findViewById(com.syvovik.queqboard.scb.R.id.rootViewItemQueueLandscape)
val android.view.View.tvQueueNumberFin: android.widget.TextView get() = findViewById(com.syvovik.queqboard.scb.R.id.tvQueueNumberFin)
