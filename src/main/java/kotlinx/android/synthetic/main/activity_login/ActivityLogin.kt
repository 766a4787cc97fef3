/*
 * Two sets of Activity lookups by id. The first set covers a station login form with a network
 * status view and a language popup that offers Thai and English entries; the second set covers a
 * form with username, password, board token, login, logout, version and language buttons. Each
 * access runs findViewById anew. Several names (ivLogo, etUsername, etPassword, etBoardToken,
 * tvVersion) also exist in other synthetic packages, so the caller's import decides which typed
 * property applies.
 */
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
/**
 * Declared as a TextView, so Spinner methods are not available through it.
 */
val Activity.languageSpinner: TextView get() = findViewById(R.id.languageSpinner)
val Activity.networkStatus: View get() = findViewById(R.id.networkStatus)
val Activity.popupLanguage: LinearLayout get() = findViewById(R.id.popupLanguage)
val Activity.languageTH: TextView get() = findViewById(R.id.languageTH)
val Activity.languageEN: TextView get() = findViewById(R.id.languageEN)

// version B's LoginActivity (scb.activity), layout activity_login_b
val Activity.ivLogo: ImageView get() = findViewById(R.id.ivLogo)
val Activity.etUsername: EditText get() = findViewById(R.id.etUsername)
val Activity.etPassword: EditText get() = findViewById(R.id.etPassword)
val Activity.etBoardToken: EditText get() = findViewById(R.id.etBoardToken)
val Activity.btLogin: Button get() = findViewById(R.id.btLogin)
val Activity.btLogout: Button get() = findViewById(R.id.btLogout)
/**
 * The name stands as in the layout id; renaming it here also means renaming R.id.tvWaining.
 */
val Activity.tvWaining: TextView get() = findViewById(R.id.tvWaining)
val Activity.tvVersion: TextView get() = findViewById(R.id.tvVersion)
val Activity.btThai: Button get() = findViewById(R.id.btThai)
val Activity.btEng: Button get() = findViewById(R.id.btEng)
