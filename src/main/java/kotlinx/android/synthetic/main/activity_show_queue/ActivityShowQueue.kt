/*
 * Activity lookups by id for the show-queue layout: logo, root LinearLayout, a ConstraintLayout,
 * the number and room column titles, station name and version label. Each access searches the view
 * tree again.
 */
package kotlinx.android.synthetic.main.activity_show_queue

val android.app.Activity.ivLogoPlace: android.widget.ImageView get() = findViewById(com.syvovik.queqboard.scb.R.id.ivLogoPlace)
val android.app.Activity.rootTest: android.widget.LinearLayout get() = findViewById(com.syvovik.queqboard.scb.R.id.rootTest)
/**
 * Typed as ConstraintLayout despite the tv prefix, so TextView calls do not apply.
 */
val android.app.Activity.tvMainConstraintLayout: androidx.constraintlayout.widget.ConstraintLayout get() = findViewById(com.syvovik.queqboard.scb.R.id.tvMainConstraintLayout)
val android.app.Activity.tvQueueNumberTitle: android.widget.TextView get() = findViewById(com.syvovik.queqboard.scb.R.id.tvQueueNumberTitle)
val android.app.Activity.tvQueueRoomTitle: android.widget.TextView get() = findViewById(com.syvovik.queqboard.scb.R.id.tvQueueRoomTitle)
val android.app.Activity.tvStationName: android.widget.TextView get() = findViewById(com.syvovik.queqboard.scb.R.id.tvStationName)
/**
 * tvVersion is also declared in the activity_login and activity_show_queue_hoz_23 packages, so the
 * import chooses which one is meant.
 */
val android.app.Activity.tvVersion: android.widget.TextView get() = findViewById(com.syvovik.queqboard.scb.R.id.tvVersion)
