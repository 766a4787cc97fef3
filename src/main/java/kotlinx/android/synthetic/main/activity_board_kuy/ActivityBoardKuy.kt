/*
 * Activity extension properties for the board layout: its two RecyclerViews, two page labels and
 * logo. Each access runs findViewById again with no caching, so the activity must have set a
 * layout holding these ids.
 */
package kotlinx.android.synthetic.main.activity_board_kuy

val android.app.Activity.board_item_left: androidx.recyclerview.widget.RecyclerView get() = findViewById(com.syvovik.queqboard.scb.R.id.board_item_left)
val android.app.Activity.board_item_right: androidx.recyclerview.widget.RecyclerView get() = findViewById(com.syvovik.queqboard.scb.R.id.board_item_right)
val android.app.Activity.board_page_left: android.widget.TextView get() = findViewById(com.syvovik.queqboard.scb.R.id.board_page_left)
val android.app.Activity.board_page_right: android.widget.TextView get() = findViewById(com.syvovik.queqboard.scb.R.id.board_page_right)
val android.app.Activity.hospitalLogo: android.widget.ImageView get() = findViewById(com.syvovik.queqboard.scb.R.id.hospitalLogo)
