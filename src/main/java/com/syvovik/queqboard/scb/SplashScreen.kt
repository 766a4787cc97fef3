/*
 * Serves as the launch and login screen: it runs fullscreen, shows the app version for the current
 * server and then either goes straight to ActivityShowQueue when a screen configuration is already
 * stored, or applies the saved language and waits for input. The two login buttons send the same
 * credentials through a ServiceListener task, differing only in the screen code "1" or "2", and a
 * successful reply is copied into GlobalVar before the queue screen opens. Tapping the language
 * row fetches languages from the server, keeps those the device supports and shows them in a
 * bottom sheet whose selection re-localises the hints. Long-pressing the logo opens a server
 * dialog whose choice refreshes the version text.
 */
package com.syvovik.queqboard.scb

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import androidx.annotation.RequiresApi
import com.google.android.material.bottomsheet.BottomSheetDialog
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.alvalix.service.CheckResult
import com.alvalix.service.ServiceListener
import com.alvalix.service.TokenException
import com.syvovik.queqboard.adapter.LanguageAdapter
import com.syvovik.queqboard.dialog.DialogSetServer
import com.syvovik.queqboard.model.M_ListLanguage
import com.syvovik.queqboard.model.M_Login
import com.syvovik.queqboard.model.M_ResponseReqLanguage
import com.syvovik.queqboard.services.General
import com.syvovik.queqboard.services.GlobalVar
import com.syvovik.queqboard.services.Services

import java.util.Locale

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.activity_splashscreen.*

class SplashScreen : Activity(), View.OnClickListener, View.OnLongClickListener {

    // Both delegated fields are assigned only in bottomSheetLanguage, so reading either before the
    // language sheet has been opened once throws IllegalStateException.
    private var languageAdapter by Delegates.notNull<LanguageAdapter>()
    private var bottomSheetDialog by Delegates.notNull<BottomSheetDialog>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // requestFeature has to run before setContentView, or the framework throws an
        // AndroidRuntimeException.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        setContentView(R.layout.activity_splashscreen)

        btVertical.setOnClickListener(this)
        btHorizontal.setOnClickListener(this)
        ivLogo.setOnLongClickListener(this)
        ivLogo.setOnClickListener(this)
        lineSelectLanguage.setOnClickListener(this)

        // Invoked before any other GlobalVar call in this activity.
        GlobalVar.getInstance(this)

        requestPermission()

        val version: TextView = findViewById(R.id.tvVersion)
        version.text = General.getMobileAppVersion(this, GlobalVar.getServer())
        // Paired with delFirstTime in onDestroy, so the flag is set while this screen exists and
        // cleared when it is destroyed.
        GlobalVar.setFirstTime(true)
        // A successful login stores "1" or "2" here, so once either has been stored the splash
        // opens the queue screen directly and finishes.
        if (GlobalVar.getConfigScreen() != "") {
            val intent = Intent(this@SplashScreen, ActivityShowQueue::class.java)
            startActivity(intent)
            finish()
        } else {
            // Restores the previously chosen language name and locale so the login hints show in
            // that language.
            textLang.text = GlobalVar.getLanguageName()

            val languageCode = GlobalVar.getLanguageCode()
            setDefaultLanguage(languageCode)
        }
    }

    override fun onClick(view: View?) {
        // Both login buttons read the same three fields; the only difference is the screen code
        // passed as the last argument, which reqLogin stores on success.
        if (view == btVertical) {
            val username = etUsername.text.toString()
            val password = etPassword.text.toString()
            val pincode = etBoardToken.text.toString()
            reqLogin(username, password, pincode, "1")
        } else if (view == btHorizontal) {
            val username = etUsername.text.toString()
            val password = etPassword.text.toString()
            val pincode = etBoardToken.text.toString()
            reqLogin(username, password, pincode, "2")
        } else if (view == lineSelectLanguage) {
            connectApiReqLanguage()
        } else if (view == ivLogo) {

        }
    }

    override fun onLongClick(view: View?): Boolean {
        if (view == ivLogo) {
            val dialogSetServer = DialogSetServer(this)
            dialogSetServer.show()
            // The listener is attached after show(); the dismiss callback receives the chosen
            // server number, which is used instead of GlobalVar.getServer() to rebuild the version
            // label.
            dialogSetServer.setDialogDismissListener(object : DialogSetServer.OnDialogDismissListener {
                override fun onDismiss(server: Int) {
                    val version: TextView = findViewById(R.id.tvVersion)
                    version.text = General.getMobileAppVersion(this@SplashScreen, server)
                }
            })
        }
        // Returning false leaves the long press unconsumed, so the view's click listener can also
        // fire afterwards; the ivLogo branch in onClick does nothing.
        return false
    }

    private fun nextActivity() {
        val intent = Intent(this@SplashScreen, ActivityShowQueue::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        // NEW_TASK with CLEAR_TOP starts the queue screen fresh, and finish() removes the splash
        // so Back does not return to the login form.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    // onTaskProcess performs the network call and onTaskComplete handles the reply; a null reply
    // falls through with no alert and no state change.
    private fun reqLogin(login_name: String, password: String, board_token: String, config_screen: String) {
        val reqLogin = ServiceListener<M_Login>(this)
        reqLogin.setTaskListener(object : ServiceListener.OnTaskExecute<M_Login> {
            override fun onTaskStart() {

            }

            override fun onTaskProcess(): M_Login? {
                return Services.reqLogin(login_name, password, board_token)
            }

            override fun onTaskComplete(result: M_Login?) {
                if (result != null) {
                    try {
                        if (CheckResult.checkSusscess(result.result)) {
                            GlobalVar.setToken(result.user_token)
                            GlobalVar.setUsername(etUsername.text.toString())
                            // Strips the branch label text and trims characters up to space; for
                            // example, if txt_branch is "Branch", a location_name of " Branch
                            // Central " becomes "Central", and a null name becomes "".
                            GlobalVar.setLocationName((result.location_name ?: "").replace(getString(R.string.txt_branch), "").trim { it <= ' ' })
                            GlobalVar.setUserType(result.user_type)
                            GlobalVar.setPrinterText(result.printer_text)
                            GlobalVar.setBoardToken(etBoardToken.text.toString())
                            // This stored code is what onCreate checks on the next launch to skip
                            // the login form.
                            GlobalVar.setConfigScreen(config_screen)
                            // A null queue line list is stored as an empty string, so GlobalVar
                            // never receives null here.
                            if (result.queueline_list != null) {
                                GlobalVar.setQueueLineList(result.queueline_list)
                            } else {
                                GlobalVar.setQueueLineList("")
                            }
                            nextActivity()
                        } else {
                            // On a non-success result the server's result_desc is shown; a
                            // TokenException from the check is shown by its message instead.
                            reqLogin.showAlert(result.result_desc)
                        }
                    } catch (e: TokenException) {
                        e.printStackTrace()
                        reqLogin.showAlert(e.message)
                    }
                }
            }
        })
        reqLogin.connect(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        GlobalVar.delFirstTime()
    }

    override fun onBackPressed() {
        // When this app is the preferred home activity, Back is swallowed so the user cannot leave
        // the splash screen.
        if (isMyLauncherDefault() == true) {

        } else {
            super.onBackPressed()
        }
    }

    private fun isMyLauncherDefault(): Boolean {
        val filter = IntentFilter(Intent.ACTION_MAIN)
        filter.addCategory(Intent.CATEGORY_HOME)
        val filters = ArrayList<IntentFilter>()
        filters.add(filter)
        val myPackageName = packageName
        val activities: MutableList<ComponentName> = ArrayList()
        // Fills activities with every component preferred for the MAIN/HOME filter; a match on
        // this package's name means the app is set as the launcher.
        packageManager.getPreferredActivities(filters, activities, null)
        for (activity in activities) {
            if (myPackageName == activity.packageName) {
                return true
            }
        }
        return false
    }

    private fun requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime requests exist only from Android 6.0 (M), so older versions skip this; 100
            // is the request code the result is reported under.
            ActivityCompat.requestPermissions(
                this, arrayOf<String>(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ), 100
            )
        }
    }

    private fun connectApiReqLanguage() {

        val reqLanguage = ServiceListener<M_ResponseReqLanguage>(this)
        reqLanguage.setTaskListener(object : ServiceListener.OnTaskExecute<M_ResponseReqLanguage> {
            override fun onTaskStart() {

            }

            override fun onTaskProcess(): M_ResponseReqLanguage? {
                return Services.reqLanguage(this@SplashScreen)
            }

            @RequiresApi(Build.VERSION_CODES.N)
            override fun onTaskComplete(result: M_ResponseReqLanguage?) {
                if (result == null) {
                    // Unlike reqLogin, a null language reply is reported to the user with an
                    // alert.
                    reqLanguage.showAlert("Result Null")
                } else {
                    try {
                        if (CheckResult.checkSusscess(result.return_code)) {
                            checkDataLanguage(result)
                        } else {
                            reqLanguage.showAlert(result.return_message)
                        }
                    } catch (e: TokenException) {
                        e.printStackTrace()
                        reqLanguage.showAlert(e.message)
                    }
                }
            }
        })
        reqLanguage.connect(null)
    }

    @SuppressLint("InflateParams")
    private fun bottomSheetLanguage(listLanguage: MutableList<M_ListLanguage>) {

        // Inflated with a null parent (hence the lint suppression) because the dialog supplies its
        // own container.
        val bottomSheetView = layoutInflater.inflate(R.layout.bottom_sheet_language, null)
        // Each call builds a new dialog and adapter, replacing the ones held in the delegated
        // fields.
        bottomSheetDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)
        bottomSheetDialog.setContentView(bottomSheetView)

        val recyclerView = bottomSheetView.findViewById<RecyclerView>(R.id.recyclerLanguage)
        val iconClose = bottomSheetView.findViewById<ImageView>(R.id.closeLang)

        // The click callback reads the language name and code back from GlobalVar, not from the
        // clicked item, then reapplies the locale.
        languageAdapter = LanguageAdapter(this, listLanguage, onClickListener = {
            bottomSheetDialog.cancel()
            textLang.text = GlobalVar.getLanguageName()
            setDefaultLanguage(GlobalVar.getLanguageCode())
        })
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = languageAdapter

        bottomSheetDialog.show()

        iconClose.setOnClickListener {
            bottomSheetDialog.cancel()
        }
    }

    private fun setDefaultLanguage(language: String) {
        // "zh-Hant" maps to Chinese with Taiwan's country code; any other code becomes a
        // language-only locale, so "th" gives Locale("th", "").
        val newLocale = when (language) {
            "zh-Hant" -> {
                Locale("zh", Locale.TAIWAN.country)
            }
            else -> {
                Locale(language, "")
            }
        }

        val activityRes = resources
        val activityConf = activityRes.configuration
        activityConf.setLocale(newLocale)
        // Only this activity's resources are updated, and text already on screen does not change
        // by itself, so setText reloads the hints afterwards.
        activityRes.updateConfiguration(activityConf, activityRes.displayMetrics)
        setText()
    }

    private fun checkDataLanguage(result: M_ResponseReqLanguage) {
        val listLanguage: MutableList<M_ListLanguage> = ArrayList()

        // Keeps a server language only when GlobalVar.languageInDevice() contains its code; for
        // example, server codes en, th and ja with device languages en and th put en and th in the
        // sheet.
        for (i in 0 until result.lstLanguage.size) {
            val language = GlobalVar.languageInDevice()

            if (language.contains(result.lstLanguage[i].language_code)) {

                Log.d(
                    "checkDataLanguage",
                    "$i : ${result.lstLanguage[i].language_code}"
                )

                listLanguage.add(result.lstLanguage[i])
            }
        }
        result.lstLanguage.removeAll(listLanguage)
        bottomSheetLanguage(listLanguage)
    }

    private fun setText() {
        // These three hints are the only strings refreshed after a locale change; textLang is set
        // separately by the callers.
        etUsername.setHint(resources.getString(R.string.text_username))
        etPassword.setHint(resources.getString(R.string.text_password))
        etBoardToken.setHint(resources.getString(R.string.text_pincode))
    }

}
