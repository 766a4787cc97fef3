/*
 * Activity lookups by id for the splash login form: the username, password and board token fields,
 * the vertical and horizontal buttons, the logo, and the language row with its label.
 * SplashScreenTest fills the fields and clicks one of the two buttons; after btVertical the stored
 * screen is "1".
 */
package kotlinx.android.synthetic.main.activity_splashscreen

val android.app.Activity.btVertical: android.widget.Button get() = findViewById(com.syvovik.queqboard.scb.R.id.btVertical)
val android.app.Activity.btHorizontal: android.widget.Button get() = findViewById(com.syvovik.queqboard.scb.R.id.btHorizontal)
val android.app.Activity.etBoardToken: android.widget.EditText get() = findViewById(com.syvovik.queqboard.scb.R.id.etBoardToken)
val android.app.Activity.etPassword: android.widget.EditText get() = findViewById(com.syvovik.queqboard.scb.R.id.etPassword)
val android.app.Activity.etUsername: android.widget.EditText get() = findViewById(com.syvovik.queqboard.scb.R.id.etUsername)
val android.app.Activity.ivLogo: android.widget.ImageView get() = findViewById(com.syvovik.queqboard.scb.R.id.ivLogo)
val android.app.Activity.lineSelectLanguage: android.widget.LinearLayout get() = findViewById(com.syvovik.queqboard.scb.R.id.lineSelectLanguage)
val android.app.Activity.textLang: android.widget.TextView get() = findViewById(com.syvovik.queqboard.scb.R.id.textLang)
