/*
 * Activity lookups by id for the horizontal queue layout: the hospital logo, department label,
 * version label and a plain status View, each searched again on every access.
 */
package kotlinx.android.synthetic.main.activity_show_queue_hoz_23

val android.app.Activity.imvHospitalLogo: android.widget.ImageView get() = findViewById(com.syvovik.queqboard.scb.R.id.imvHospitalLogo)
val android.app.Activity.tvDepartment: android.widget.TextView get() = findViewById(com.syvovik.queqboard.scb.R.id.tvDepartment)
val android.app.Activity.tvVersion: android.widget.TextView get() = findViewById(com.syvovik.queqboard.scb.R.id.tvVersion)
val android.app.Activity.vStatus: android.view.View get() = findViewById(com.syvovik.queqboard.scb.R.id.vStatus)
