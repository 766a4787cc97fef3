/*
 * Runs the login screen, which collects a username, password and station code, sends them to
 * LoginViewModel and reacts to the LiveData result it publishes. A successful result fills the
 * shared Parameter values, writes the credentials and language to the auto-login files, sets
 * Firebase user properties and opens the board activity picked by Parameter.boardStyle. A failed
 * result shows an error dialog. A login can start from the button, from saved authentication data
 * during onCreate, from the test-user shortcut, or from the auto-login file once storage
 * permission is granted. A five-second timer polls connectivity, colours the status indicator and
 * repeats a login once after a host-lookup failure, and the Rx subscriptions are disposed in
 * onDestroy.
 */
package com.syvovik.queqboard.scb.view

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.google.firebase.analytics.FirebaseAnalytics
import com.syvovik.queqboard.scb.R
import com.syvovik.queqboard.scb.di.Injectable
import com.syvovik.queqboard.scb.model.ResponseLogin
import com.syvovik.queqboard.scb.utility.Authentication
import com.syvovik.queqboard.scb.utility.AutoLogin
import com.syvovik.queqboard.scb.utility.AutoRunService
import com.syvovik.queqboard.scb.utility.Language
import com.syvovik.queqboard.scb.utility.Parameter
import com.syvovik.queqboard.scb.utility.setParameter
import com.syvovik.queqboard.scb.view.dialog.DialogLoadingFragment
import com.syvovik.queqboard.scb.view.dialog.DialogSelectServer
import com.syvovik.queqboard.scb.viewmodel.LoginViewModel

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_login.*

import timber.log.Timber

/**
 * Every login attempt ends in the responseLogin observer set up in initLoginViewModel. Most
 * attempts go through the loginButton click listener, but setUserInformation calls
 * viewModel.requestLogin directly.
 */
class LoginActivity : BaseActivity(), Injectable {

    /**
     * Used only in initLoginViewModel, so it has to be set before onCreate reaches that call.
     */
    @Inject
    lateinit var factory: ViewModelProvider.Factory
    private lateinit var viewModel: LoginViewModel
    /**
     * Holds the one-minute retry loop from initAutoReconnect. It is disposed before each button
     * login, on every login result and in onDestroy.
     */
    private var autoReconnectDisposables: Disposable? = null
    private var internetStatusDisposables: Disposable? = null
    /**
     * Holds the five-second connectivity poll that starts in onCreate and runs until onDestroy.
     */
    private var disposable: Disposable? = null
    lateinit var dialogSelectServer: DialogSelectServer
    private var alertDialog: AlertDialog? = null

    private val tag = this::class.java.simpleName

    /**
     * Set when a login fails on a host lookup, and consumed by startAutoReconnect2 on the next
     * connected poll.
     */
    private var isCheckReLogin: Boolean = false

    /**
     * The order matters. The view model must be observed, and initView must attach the button
     * listener, before checkSaveLoginData can call performClick. Otherwise a saved login would
     * either do nothing or have no observer for its result.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        initLoginViewModel()
        initView()
        initAppVersion(findViewById(R.id.appVersion))
        initInternetStatus()
        initTestUser()
        initLanguageDropdown()
        initLanguage(Parameter.currentLanguage)
        checkSaveLoginData()
        requestPermission()
        initAppVersion(findViewById(R.id.appVersion))
    }

    private fun initLoginViewModel() {
        viewModel = ViewModelProviders.of(this, factory).get(LoginViewModel::class.java)
        // The observer receives a pair. On success, first is the ResponseLogin and second is the
        // user data string passed to setParameter. On failure, first is null and second is the
        // error text. Any result closes the loading dialog and stops the retry loop.
        viewModel.responseLogin.observe(this,
                Observer {
                    removeLoadingDialog()
                    autoReconnectDisposables?.dispose()
                    if (it.first != null) {
                        checkParameter(it.first!!, it.second.toString())
                    } else {
                        // A failure text such as "Unable to resolve host: No address associated
                        // with hostname" marks the failure as a lookup failure. The next poll that
                        // finds a connected network then retries the login once.
                        if (it.second.contains("No address associated with hostname")) {
                            isCheckReLogin = true
                        }
                        createDialog(Language.loginErrorMessage(this, it.second.toString()))

                    }
                })
    }

    /**
     * When setParameter returns false, only the e0004 dialog is shown. Nothing is saved and no
     * board is opened.
     */
    private fun checkParameter(result: ResponseLogin, userData: String) {
        if (setParameter(result, userData)) {
            setUserFile() // We keep user information to use it later
            initAnalytics()
            Authentication().saveLoginData(userData)
            startBoardActivity()
        } else {
            createDialog(getString(R.string.text_error_e0004))
        }
    }

    /**
     * Writes one comma-joined record. For example, username u1, password pw, station ST01 on
     * server UAT becomes "u1,pw,ST01,UAT". setUserInformation reads the fields back by index 0 to
     * 3, so a comma inside any field would shift them. Both files are cleared before they are
     * rewritten.
     */
    private fun setUserFile(){

        val autoLogin = AutoLogin()
        autoLogin.createdFolder()

        val username = findViewById<EditText>(R.id.username)
        val password = findViewById<EditText>(R.id.password)
        val stationCode = findViewById<EditText>(R.id.stationCode)
        val usernameString = username.text.toString()
        val passwodString = password.text.toString()
        val stationCodeString = stationCode.text.toString()

        val serverInfo = Parameter.server
        val usernamePasswordData = "$usernameString,$passwodString,$stationCodeString,$serverInfo"
        autoLogin.clearAuthFileLang()
        autoLogin.clearAuthFileUser()
        autoLogin.writeAuthFile(usernamePasswordData)
        autoLogin.writeAuthFileLang(Parameter.currentLanguage)
    }

    /**
     * Request code 100 is not checked in onRequestPermissionsResult. Below Android M nothing is
     * requested, because permissions there are granted at install time.
     */
    private fun requestPermission() {
        if (!checkWriteExternalPermission()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), 100)
            }
        }

        // The user's answer comes later, through onRequestPermissionsResult, so this log shows the
        // state from before that answer.
        Timber.d("requestPermission : " + checkWriteExternalPermission())
    }

    private fun checkWriteExternalPermission(): Boolean {
        val permission: String = Manifest.permission.WRITE_EXTERNAL_STORAGE
        val res: Int = checkCallingOrSelfPermission(permission)
        return res == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Only the first result counts, which is WRITE_EXTERNAL_STORAGE because it comes first in the
     * requested array. If storage permission was already granted at startup, no request is made
     * and this callback does not run.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissionsList: Array<out String>, grantResults: IntArray) {
        if (grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setUserInformation()
            }
        }
    }

    /**
     * Runs only when both the credential file and the language file are non-empty. The server name
     * chooses serverType: SIT gives 0, UAT gives 1 and any other name gives 2. For
     * "u1,pw,ST01,UAT" that yields serverType 1, fills the three fields with u1, pw and ST01, and
     * sends the request.
     */
    private fun setUserInformation() {
        if (checkWriteExternalPermission()) {
            val autoLogin = AutoLogin()
            val databaseAuth = autoLogin.readAuthFile()
            val language = autoLogin.readAuthFileLang()

            if (databaseAuth != "" && language != "") {
                // dropLastWhile removes trailing empty pieces, so "u1,pw,ST01,SIT," still splits
                // into four elements. The file must hold at least four fields for index 3 to
                // exist.
                val arrayAuth: Array<String> =
                    databaseAuth.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                Parameter.server = arrayAuth[3]
                Parameter.currentLanguage = language

                when (Parameter.server) {
                    "SIT" -> {
                        Parameter.serverType = 0
                    }
                    "UAT" -> {
                        Parameter.serverType = 1
                    }
                    else -> {
                        Parameter.serverType = 2
                    }
                }

                Timber.e("Parameter.serverType : " + Parameter.serverType)
                // The retry loop is stopped and the loading dialog shown before the request, as in
                // the button path. The observer removes the dialog when the result arrives.
                autoReconnectDisposables?.dispose()
                startLoadingDialog()
                username.setText(arrayAuth[0])
                password.setText(arrayAuth[1])
                stationCode.setText(arrayAuth[2])
                viewModel.requestLogin(arrayAuth[0], arrayAuth[1], arrayAuth[2])
            }
        }
    }

    /**
     * Checked on every start. Only when the device model name contains A5X and the AutoRunService
     * accessibility service is off does it open the system accessibility settings and show a
     * toast.
     */
    override fun onStart() {
        super.onStart()
        if(!isAccessibilitySettingsOn()){
            if (Build.MODEL.contains("A5X")) {
                val callSettingIntent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
                startActivityForResult(callSettingIntent, 0)
                Toast.makeText(this, "Set Board Center Accessibility Services to On", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Builds "package/qualified class name" for AutoRunService and compares it, ignoring case,
     * with each colon-separated entry of ENABLED_ACCESSIBILITY_SERVICES. The check runs only when
     * ACCESSIBILITY_ENABLED is 1. A missing setting raises SettingNotFoundException, which ends in
     * false.
     */
    private fun isAccessibilitySettingsOn(): Boolean {
        var SERVICE_NAME = packageName + "/" + AutoRunService::class.java.canonicalName

        try {
            val accessibilityEnabled = Settings.Secure.getInt(
                applicationContext.contentResolver,
                Settings.Secure.ACCESSIBILITY_ENABLED
            )
            val colonSplitter = TextUtils.SimpleStringSplitter(':')
            if (accessibilityEnabled == 1) {
                val settingString = Settings.Secure.getString(
                    applicationContext.contentResolver,
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
                )
                if (settingString != null) {
                    colonSplitter.setString(settingString)
                    while (colonSplitter.hasNext()) {
                        val accessibilityService = colonSplitter.next()
                        if (accessibilityService.equals(SERVICE_NAME, ignoreCase = true)) {
                            return true
                        }
                    }
                }
            }

        } catch (e: Settings.SettingNotFoundException) {
        }

        return false
    }

    private fun initView() {
        // One dialog instance is created here and reused for every long press on the logo.
        dialogSelectServer = DialogSelectServer(this)
        loginButton.setOnClickListener {
            autoReconnectDisposables?.dispose()
            startLoadingDialog()
            viewModel.requestLogin(
                username.text.toString(),
                password.text.toString(),
                stationCode.text.toString()
            )
        }

        // Returning true consumes the long press. The dismiss listener is set again on each press,
        // and it refreshes the version label after the server choice.
        queqLogo.setOnLongClickListener {
            dialogSelectServer.show()
            dialogSelectServer.setDialogDismissListener(object :
                DialogSelectServer.OnDialogDismissListener {
                override fun onDismiss(isDismiss: Int) {
                    initAppVersion(findViewById(R.id.appVersion))
                }
            })
            true
        }
    }

    /**
     * A long press on the network indicator forces the PRODUCTION server with serverType 2. It
     * then fills the form from string resources and logs in through the normal button path.
     */
    private fun initTestUser() {
        networkStatus.setOnLongClickListener {
            Parameter.server = "PRODUCTION"
            Parameter.serverType = 2

            username.setText(resources.getString(R.string.test_user_production_username))
            password.setText(resources.getString(R.string.test_user_production_password))
            stationCode.setText(resources.getString(R.string.test_user_production_station_code))

            loginButton.performClick()

            true
        }
    }

    /**
     * Runs during onCreate. A non-blank Parameter.authentication makes the screen fill the form
     * from Authentication().loginData indexes 0 to 2 and log in straight away.
     */
    private fun checkSaveLoginData() {
        if (Parameter.authentication.isNotBlank()) {

            val loginData = Authentication().loginData
            username.setText(loginData[0])
            password.setText(loginData[1])
            stationCode.setText(loginData[2])

            loginButton.performClick()
        }
    }

    /**
     * Any unlisted or empty boardStyle falls back to BoardVerticalActivity.
     */
    private fun startBoardActivity() {
        Log.e(tag, "Board Style : ${Parameter.boardStyle}")
        val activityClass = when (Parameter.boardStyle) {
            "hoz_23" -> BoardHorizontal23Activity::class.java
            "hoz" -> BoardHorizontal35Activity::class.java
            "hoz_room" -> BoardHorizontalRoomActivity::class.java
            "pharmacy" -> BoardPharmacyActivity::class.java
            "pharmacy2" -> BoardPharmacy2Activity::class.java
            "department2" -> BoardDepartment2Activity::class.java
            else -> BoardVerticalActivity::class.java
        }
        nextActivity(this, activityClass)
    }

    /**
     * A dialog that is still showing is dismissed first, so at most one error dialog is visible.
     * An exception while building or showing the dialog is logged, not rethrown.
     */
    private fun createDialog(message: String) {
        try {
            alertDialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                    alertDialog = null
                }
            }
            alertDialog = AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(Language.dialogOkLabel(this)) { dialog, _ -> dialog.dismiss() }
                .show()
        } catch (e: Exception) {
            Log.e(tag, e.message.toString())
        }
    }

    /**
     * The previous loop is disposed first so only one interval runs. Its first tick comes one
     * minute after subscribing, then one every minute, and each tick clicks login on the main
     * thread.
     */
    private fun initAutoReconnect() {
        autoReconnectDisposables?.dispose()
        autoReconnectDisposables = Observable.interval(1, TimeUnit.MINUTES)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                loginButton.performClick()
            }
    }

    /**
     * timer followed by repeat waits five seconds, emits, then subscribes again. The first check
     * therefore comes five seconds after onCreate and later checks every five seconds.
     */
    private fun initInternetStatus() {
        disposable = Observable.timer(5_000, TimeUnit.MILLISECONDS)
            .repeat()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                checkConnection()
            }
    }

    private fun checkConnection() {
        // activeNetworkInfo is null when there is no network. The comparison with true treats that
        // case as disconnected.
        val networkInfo = (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        if (networkInfo?.isConnected == true) {
            (networkStatus.background as GradientDrawable).setColor(ContextCompat.getColor(this, R.color.green_dark))
            startAutoReconnect2()
        } else {
            (networkStatus.background as GradientDrawable).setColor(ContextCompat.getColor(this, R.color.red_dark))
        }
    }

    /**
     * Because the flag is cleared before the click, later connected polls do not send more logins
     * while that request is pending.
     */
    private fun startAutoReconnect2() {
        if (isCheckReLogin) {
            // One login per failed host lookup; a login whose lookup fails again sets the flag again.
            isCheckReLogin = false
            loginButton.performClick()
        }
    }

    /**
     * Finds the dialog by its class simple name, the same tag startLoadingDialog uses. The
     * state-loss variants let this run even after onSaveInstanceState.
     */
    private fun removeLoadingDialog() {
        val dialog = supportFragmentManager.findFragmentByTag(DialogLoadingFragment::class.java.simpleName)
        if (dialog != null) {
            (dialog as DialogLoadingFragment).dismissAllowingStateLoss()
        }
    }

    private fun startLoadingDialog() {
        // Removing the old dialog first keeps at most one loading dialog attached.
        removeLoadingDialog()
        val loading = DialogLoadingFragment()
        // The dialog cannot be cancelled, so it stays until a login result arrives.
        loading.isCancelable = false
        supportFragmentManager.beginTransaction().add(loading, loading::class.java.simpleName).commitAllowingStateLoss()
    }

    /**
     * Stores the code globally and reloads the hints and button text through Language. "EN"
     * highlights the English option, and any other code, such as a "TH" tag, takes the else branch
     * and highlights the Thai option.
     */
    private fun initLanguage(languageCode: String) {
        Parameter.currentLanguage = languageCode

        username.hint = Language.loginUsernameHint(this)
        password.hint = Language.loginPasswordHint(this)
        loginButton.text = Language.loginLoginButtion(this)

        stationCode.hint = Language.loginStationCodeHint(this)
        when (languageCode) {
            "EN" -> {
                languageTH.setTextColor(Color.BLACK)
                languageSpinner.text = resources.getString(R.string.login_spinner_language_en)
                languageEN.setTextColor(ContextCompat.getColor(this@LoginActivity, R.color.green_dark))
            }
            else -> {
                languageEN.setTextColor(Color.BLACK)
                languageSpinner.text = resources.getString(R.string.login_spinner_language_th)
                languageTH.setTextColor(ContextCompat.getColor(this@LoginActivity, R.color.green_dark))
            }
        }
    }

    /**
     * The popup opens from the spinner and closes on a tap on itself or on a choice. The chosen
     * language code comes from the tapped view's tag.
     */
    private fun initLanguageDropdown() {
        languageSpinner.setOnClickListener {
            popupLanguage.visibility = View.VISIBLE
        }
        popupLanguage.setOnClickListener {
            popupLanguage.visibility = View.GONE
        }
        languageEN.setOnClickListener {
            popupLanguage.visibility = View.GONE
            initLanguage(languageEN.tag.toString())
        }
        languageTH.setOnClickListener {
            popupLanguage.visibility = View.GONE
            initLanguage(languageTH.tag.toString())
        }
    }

    /**
     * All subscriptions are disposed before super so no timer tick can touch views after
     * destruction.
     */
    override fun onDestroy() {
        autoReconnectDisposables?.dispose()
        internetStatusDisposables?.dispose()
        disposable?.dispose()
        super.onDestroy()
    }

    /**
     * Called only after setParameter has succeeded. The Hospital property joins hospitalName and
     * stationName with a space, so A and B become "A B".
     */
    private fun initAnalytics() {

        val firebaseAnalytics = FirebaseAnalytics.getInstance(this).apply {
            setUserId(Parameter.username)

            setUserProperty("Server", Parameter.server)
            setUserProperty("Hospital", "${Parameter.hospitalName} ${Parameter.stationName}")
        }
    }
}
