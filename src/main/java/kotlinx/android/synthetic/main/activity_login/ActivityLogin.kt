package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.syvovik.queqboard.scb.R

val Activity.queqLogo: ImageView get() = findViewById(R.id.queqLogo)
val Activity.username: EditText get() = findViewById(R.id.username)
val Activity.password: EditText get() = findViewById(R.id.password)
val Activity.stationCode: EditText get() = findViewById(R.id.stationCode)
val Activity.loginButton: Button get() = findViewById(R.id.loginButton)
val Activity.languageSpinner: TextView get() = findViewById(R.id.languageSpinner)
val Activity.networkStatus: View get() = findViewById(R.id.networkStatus)
val Activity.popupLanguage: LinearLayout get() = findViewById(R.id.popupLanguage)
val Activity.languageTH: TextView get() = findViewById(R.id.languageTH)
val Activity.languageEN: TextView get() = findViewById(R.id.languageEN)
