/*
 * Signs a queue board device in to its server and opens the board screen that matches the server's
 * settings. On create it reads credentials from an encrypted saved file or from the in-memory
 * GlobalVar.auth and sends them straight to reqLogin with the form hidden; with neither, it clears
 * the cache, selects the production server and shows an empty form. reqLogin runs login on a
 * ServiceListener task; on success it stores the encrypted credentials, copies the server
 * parameters into GlobalVar through setGlobalVal and opens the activity chosen by board_style.
 * When the device is offline or login returns null, loginAutoTimeOut resends the same JSON after
 * TIME_AUTO_LOGIN, and that single pending runnable is cancelled on navigation, logout, bad
 * parameters and destroy.
 */
package com.syvovik.queqboard.scb.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.alvalix.service.CheckOnline
import com.alvalix.service.CheckResult
import com.alvalix.service.ServiceListener
import com.alvalix.service.TokenException
import com.crashlytics.android.Crashlytics
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.syvovik.queqboard.scb.AES256.AESCrypt
import com.syvovik.queqboard.scb.AES256.deleteFileAuth
import com.syvovik.queqboard.scb.AES256.readFileAuth
import com.syvovik.queqboard.scb.AES256.writeFileAuth
import com.syvovik.queqboard.scb.R
import com.syvovik.queqboard.scb.application.SECRET_KEY
import com.syvovik.queqboard.scb.application.SERVER_PRODUCTION
import com.syvovik.queqboard.scb.application.TIME_AUTO_LOGIN
import com.syvovik.queqboard.scb.application.deleteCache
import com.syvovik.queqboard.scb.dialog.DialogSelectServer
import com.syvovik.queqboard.scb.helper.getParameter
import com.syvovik.queqboard.scb.helper.Tool
import com.syvovik.queqboard.scb.language.readFileLang
import com.syvovik.queqboard.scb.language.setLanguage
import com.syvovik.queqboard.scb.language.writeFileLang
import com.syvovik.queqboard.scb.model.M_Login
import com.syvovik.queqboard.scb.model.M_SendLogin
import com.syvovik.queqboard.scb.service.GlobalVar
import com.syvovik.queqboard.scb.service.getServerAndVersion
import com.syvovik.queqboard.scb.service.login
import com.syvovik.queqboard.scb.view.BaseActivity

import io.fabric.sdk.android.Fabric

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_login.*

import org.json.JSONObject

class LoginActivity : BaseActivity() {
    /**
     * Request code passed with the storage permission request in checkPermissionApp.
     */
    private val PERMISSIONS_MULTIPLE_REQUEST = 123
    /**
     * Set only by setAutoSelectServer, which runs only when no credentials are stored, then sent
     * to analytics and Crashlytics; after an automatic login it stays empty.
     */
    private var serverTypeName: String = ""
    /**
     * Keeps the one warning dialog so dialogWaning can dismiss an open one before it shows the
     * next.
     */
    private var dialogCreate: AlertDialog? = null
    /**
     * The one pending retry; loginAutoTimeOut replaces it, and the other paths remove it from
     * handles so a stale retry does not log in again.
     */
    private var runnableAutoLogin: Runnable? = null

    private lateinit var dialogSetServer: DialogSelectServer
    private val tag = javaClass.simpleName
    /**
     * The no-argument Handler uses the looper of the thread that builds the activity, so delayed
     * retries run on the main thread and may touch views.
     */
    private val handles = Handler()

    // Long-press on the Thai button fills in test credentials
    private fun test() {
        btThai.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                etUsername.setText("demo_user")
                etPassword.setText("PASSWORD_PLACEHOLDER")
                etBoardToken.setText("demo_station")
                return true
            }
        })
    }

    /**
     * initView must run before setListener, because the logo long-press uses the lateinit
     * dialogSetServer. checkLoginAuto may start a login before the listeners are attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_b)
        Fabric.with(this, Crashlytics())
        initView()
        test()
        checkPermissionApp()
        checkLoginAuto()
        setListener()
        setTextVersion()
        setDefaultLang()
    }

    private fun initView() {
        dialogSetServer = DialogSelectServer(this)
    }

    /**
     * Order of precedence: saved auth file, then GlobalVar.auth, then an empty form. Logout and
     * failed parameter parsing clear both sources before calling this, so they always reach the
     * empty-form branch.
     */
    private fun checkLoginAuto() {
        var username: String
        var password: String
        var boardCode: String

        val fileAuth: String = readFileAuth()
        val crypt: AESCrypt = AESCrypt()

        if (fileAuth.trim() != "") {

            hideLogin(true)

            // Saved auth file: login name, password, user token, station code
            val arrAuth: List<String> = crypt.decrypt(SECRET_KEY, fileAuth).split(",")
            // The file holds four fields and index 2, the user token, is not used to log in. For
            // example, a decrypted "u,p,t,s" sends username u, password p and board code s.
            username = arrAuth[0]
            password = arrAuth[1]
            boardCode = arrAuth[3]

            val userLogin = M_SendLogin(username, password, boardCode)
            val json: String = Gson().toJson(userLogin)
            reqLogin(json)

        } else if (GlobalVar.auth.isNotBlank()) {

            hideLogin(true)

            // In-memory auth: login name, password, station code
            val arrAuth: List<String> = crypt.decrypt(SECRET_KEY, GlobalVar.auth).split(",")
            // reqLogin writes GlobalVar.auth with only three fields, so the station code sits at
            // index 2 here, not 3.
            username = arrAuth[0]
            password = arrAuth[1]
            boardCode = arrAuth[2]

            val userLogin = M_SendLogin(username, password, boardCode)
            val json: String = Gson().toJson(userLogin)
            reqLogin(json)

        } else {
            // The cache is cleared only on this path, where no stored credentials exist.
            deleteCache(this, this.cacheDir)
            hideLogin(false)
            setAutoSelectServer()
            setAutoFill()
        }
    }

    private fun checkPermissionApp() {
        // checkSelfPermission returns 0 for granted and -1 for denied, so the sum equals
        // PERMISSION_GRANTED only when both are granted. For example, 0 + -1 = -1 requests both
        // permissions again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                + ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                    this, arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            ), PERMISSIONS_MULTIPLE_REQUEST
            )
        }
    }


    /**
     * Hiding leaves the warning text and logout button in their current state. Showing the form
     * also hides both of them.
     */
    private fun hideLogin(hide: Boolean) {
        if (hide) {
            etUsername.visibility = View.GONE
            etPassword.visibility = View.GONE
            etBoardToken.visibility = View.GONE
            btLogin.visibility = View.GONE
        } else {
            etUsername.visibility = View.VISIBLE
            etPassword.visibility = View.VISIBLE
            etBoardToken.visibility = View.VISIBLE
            btLogin.visibility = View.VISIBLE
            tvWaining.visibility = View.GONE
            btLogout.visibility = View.GONE
        }
    }

    /**
     * Cancels any pending retry first so it cannot start another login after the board opens.
     */
    private fun navigateToBoardActivity() {
        if (runnableAutoLogin != null) {
            handles.removeCallbacks(runnableAutoLogin!!)
        }

        Log.d(tag, "board_style : ${GlobalVar.board_style}")

        // Any style that is not listed, including an empty one, falls back to ShowQueueActivity.
        val c = when (GlobalVar.board_style) {
            "pharmacy" -> ShowQueuePharmacyActivity::class.java
            "hoz_23" -> ShowQueue_hoz_23_Activity::class.java
            "hoz_room" -> ShowQueueLandscapeBoardRoomStyleActivity::class.java
            "hoz" -> ShowQueueLandscapeActivity::class.java
            "department2" -> BoardStyleDepartment2Activity::class.java
            else -> ShowQueueActivity::class.java
        }

        nextActivity(this, c)
    }

    private fun setTextVersion() {
        tvVersion.text = getServerAndVersion(GlobalVar.serverType)
    }

    /**
     * A blank language file gets "th" written and applied, so later runs read "th".
     */
    private fun setDefaultLang() {
        val fileLang: String = readFileLang()
        if (fileLang.trim() != "") {
            setLanguage(fileLang)
        } else {
            writeFileLang("th", this)
            setLanguage("th")
        }
    }

    private fun setListener() {
        btLogin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Builds the same JSON shape as the automatic path from the raw field text. Empty
                // fields are sent unchanged, and the server's return code decides the outcome.
                reqLogin(Gson().toJson(M_SendLogin(etUsername.text.toString(), etPassword.text.toString(), etBoardToken.text.toString())))
            }
        })

        btLogout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Clears both credential stores so checkLoginAuto shows the empty form, then
                // cancels the retry left by a failed automatic login.
                deleteFileAuth()
                GlobalVar.auth = ""
                checkLoginAuto()
                if (runnableAutoLogin != null) {
                    handles.removeCallbacks(runnableAutoLogin!!)
                }
            }
        })

        ivLogo.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                // On dismiss, the version text shows the chosen server and the inputs are cleared.
                // serverTypeName is not changed here.
                dialogSetServer.show()
                dialogSetServer.setDialogDismissListener(object : DialogSelectServer.OnDialogDismissListener {
                    override fun onDismiss(serverType: Int) {
                        tvVersion.text = getServerAndVersion(serverType)
                        setAutoFill()
                    }
                })
                return true

            }
        })


        btThai.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Highlights the chosen button, clears the other one and saves the choice so
                // setDefaultLang applies it on the next start.
                btEng.background = null
                btThai.setBackgroundResource(R.drawable.bg_select_lang)
                writeFileLang("th", this@LoginActivity)
                setLanguage("th")
            }
        })

        btEng.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                btThai.background = null
                btEng.setBackgroundResource(R.drawable.bg_select_lang)
                writeFileLang("en", this@LoginActivity)
                setLanguage("en")
            }
        })
    }

    /**
     * Parses the JSON up front so the callback can read login_name, password and station_code. A
     * parse failure is only logged, and no request is sent.
     */
    private fun reqLogin(json: String) {
        try {
            val jsonObject = JSONObject(json)
            // Runs the task; setTaskListener gives it the ReqLoginListener below, and connect
            // starts it only when the device is online.
            val requestLogin = ServiceListener<M_Login>(this)

            @SuppressLint("StaticFieldLeak")
            class ReqLoginListener(private val json: String, private val jsonObject: JSONObject, context: Context?) : ServiceListener<M_Login>(context), ServiceListener.OnTaskExecute<M_Login> {
                override fun onTaskStart() {

                }

                // A null return is treated as no response from the server.
                override fun onTaskProcess(): M_Login? {
                    return login(json)
                }

                override fun onTaskComplete(result: M_Login?) {
                    // No response: the form stays hidden, the e0003 warning and logout button
                    // appear, and a retry with the same JSON is scheduled.
                    if (result == null) {
                        hideLogin(true)
                        messageShowWarning("e0003")
                        Log.d(tag, "No Internet.")
                        loginAutoTimeOut(json)
                    } else {
                        try {
                            if (CheckResult.checkSusscess(result.return_code)) {
                                // Encrypts the same three comma-separated fields that
                                // checkLoginAuto reads back from GlobalVar.auth.
                                GlobalVar.auth = AESCrypt().encrypt(
                                        SECRET_KEY,
                                        "${jsonObject.getString("login_name")},${jsonObject.getString("password")},${jsonObject.getString("station_code")}"
                                )
                                // setGlobalVal either opens the board or clears the credentials,
                                // and it runs before writeFileAuth saves the four-field file.
                                setGlobalVal(result, jsonObject)
                                writeFileAuth(
                                        jsonObject.getString("login_name"),
                                        jsonObject.getString("password"),
                                        result.user_token,
                                        jsonObject.getString("station_code"),
                                        this@LoginActivity
                                )
                            } else {
                                // A non-success return code shows the form again with the server's
                                // message, and no retry is scheduled.
                                hideLogin(false)
                                dialogWaning(result.return_message)
                            }

                            // Reapplies the saved language after every non-null result, whether it
                            // succeeded or failed.
                            setDefaultLang()

                        } catch (e: TokenException) {
                            e.printStackTrace()
                            hideLogin(false)
                            dialogWaning(getString(R.string.text_error_e0002))
                        }
                    }
                }
            }

            requestLogin.setTaskListener(ReqLoginListener(json, jsonObject, this))
            // Offline: the server is not called, the e0001 warning appears, and a retry is
            // scheduled the same way as for a null result.
            if (!CheckOnline.check(this)) {
                hideLogin(true)
                messageShowWarning("e0001")
                Log.d(tag, "No Internet.")
                loginAutoTimeOut(json)
            } else {
                requestLogin.connect(null)
            }

        } catch (e: Exception) {
            Log.d(tag, e.message)
        }
    }

    /**
     * Only "e0001" selects its own text; any other code shows the e0003 text.
     */
    private fun messageShowWarning(s: String) {
        tvWaining.visibility = View.VISIBLE
        btLogout.visibility = View.VISIBLE
        tvWaining.text = if (s == "e0001") getString(R.string.text_error_e0001) else getString(R.string.text_error_e0003)
    }

    private fun dialogWaning(msg: String) {
        try {

            // Dismisses an open dialog first so repeated failures do not stack dialogs.
            if (dialogCreate != null && dialogCreate!!.isShowing) {
                dialogCreate!!.dismiss()
                dialogCreate = null
            }

            dialogCreate = android.app.AlertDialog.Builder(this)
                    .setMessage(msg)
                    .setPositiveButton("OK") { dialog, which -> dialog.dismiss() }
                    .show()
        } catch (e: Exception) {
            Log.e(tag, e.message)
        }
    }

    /**
     * Each retry calls reqLogin, which may schedule the next one. Attempts therefore repeat every
     * TIME_AUTO_LOGIN milliseconds until a result arrives, the user logs out or the activity is
     * destroyed.
     */
    private fun loginAutoTimeOut(json: String) {
        if (runnableAutoLogin != null) {
            handles.removeCallbacks(runnableAutoLogin!!)
        }

        runnableAutoLogin = object : Runnable {
            override fun run() {
                reqLogin(json)
                Log.d(tag, "Login Again!")
            }
        }

        handles.postDelayed(runnableAutoLogin, TIME_AUTO_LOGIN)
    }

    /**
     * When getParameter returns null, the user sees the e0004 error and gets the same reset as
     * logout. Otherwise the login fields and board settings are copied into GlobalVar.
     */
    private fun setGlobalVal(result: M_Login, jsonObject: JSONObject) {
        val parameter = result.parameter
        val jsonObjectParameter = getParameter(parameter.trim())

        if (jsonObjectParameter != null) {
            GlobalVar.token = result.user_token
            GlobalVar.username = jsonObject.getString("login_name")
            GlobalVar.boardToken = jsonObject.getString("station_code")
            GlobalVar.placeUrl = result.hospital_logo


            GlobalVar.board_style = jsonObjectParameter.getParameter( "board_style")
            // page_sec, move_out, s_id and show_only_room are parsed with toInt, so they must be
            // integer text; the other settings are stored as strings.
            GlobalVar.page_sec = jsonObjectParameter.getParameter( "page_sec").toInt()
            GlobalVar.move_out =  jsonObjectParameter.getParameter( "move_out").toInt()
            // "&#44;" is the HTML numeric reference for a comma, so commas in the running text are
            // restored.
            GlobalVar.running_text = jsonObjectParameter.getParameter("running_text").replace("&#44;", ",")
            GlobalVar.box_data = jsonObjectParameter.getParameter( "box_data")
            GlobalVar.s_id = jsonObjectParameter.getParameter( "s_id").toInt()
            GlobalVar.room_type = jsonObjectParameter.getParameter( "room_type")
            GlobalVar.show_only_room = jsonObjectParameter.getParameter( "show_only_room").toInt()
            GlobalVar.board_title = jsonObjectParameter.getParameter( "board_title")
            GlobalVar.sound = jsonObjectParameter.getParameter( "sound")
            GlobalVar.sound_room = jsonObjectParameter.getParameter( "sound_room")
            GlobalVar.call_limit = jsonObjectParameter.getParameter( "call_limit")
            GlobalVar.color_room_bg = jsonObjectParameter.getParameter( "color_room_bg")
            GlobalVar.color_room_bg2 = jsonObjectParameter.getParameter( "color_room_bg2")
            GlobalVar.color_room_text = jsonObjectParameter.getParameter( "color_room_text")
            GlobalVar.color_room_text2 = jsonObjectParameter.getParameter( "color_room_text2")
            GlobalVar.color_room_text_call = jsonObjectParameter.getParameter("color_room_text_call")
            GlobalVar.color_room_text_call2 = jsonObjectParameter.getParameter("color_room_text_call2")
            GlobalVar.color_room_text_call_bg = jsonObjectParameter.getParameter("color_room_text_call_bg")
            GlobalVar.color_room_text_call_bg2 = jsonObjectParameter.getParameter("color_room_text_call_bg2")
            GlobalVar.color_text = jsonObjectParameter.getParameter( "color_text")
            GlobalVar.color_current_bg = jsonObjectParameter.getParameter( "color_current_bg")
            GlobalVar.color_other_bg = jsonObjectParameter.getParameter( "color_other_bg")
            GlobalVar.show_room_no = jsonObjectParameter.getParameter( "show_room_no")
            GlobalVar.font_size = jsonObjectParameter.getParameter( "font_size")
            GlobalVar.sound_department = jsonObjectParameter.getParameter( "sound_department")

            val stations = result.station_list
            var station_name: String = ""
            val station_nameById = HashMap<String, String>()

            // Skips stations with blank names, maps station_id to name, and joins the names with
            // ", ". No separator follows the element at the last index. toString keeps the JSON
            // quotes, so names A and B give "A", "B" before the quotes are removed below, which
            // leaves A, B.
            for (i in stations) {
                val element = i.asJsonObject
                if (!element.get("station_name").asString.isBlank()) {
                    station_nameById[element.get("station_id").asString] =  element.get("station_name").asString
                    station_name = "$station_name${if(stations.lastIndexOf(i) == stations.size()-1) element.get("station_name").toString() else "${element.get("station_name")}, "}"
                }
            }

            GlobalVar.stationName = station_name.replace("\"", "")
            GlobalVar.stationNameById = station_nameById

            // Analytics is sent after stationName is set, because its properties include that
            // value.
            sendCrashlytics(result.hospital_name)
            navigateToBoardActivity()
        } else {
            dialogWaning(getString(R.string.text_error_e0004))
            deleteFileAuth()
            GlobalVar.auth = ""
            checkLoginAuto()
            if (runnableAutoLogin != null) {
                handles.removeCallbacks(runnableAutoLogin!!)
            }
        }
    }

    /**
     * Sends the same user, hospital, station and server values to both Firebase Analytics and
     * Crashlytics.
     */
    private fun sendCrashlytics(hospital_name: String) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        firebaseAnalytics.setUserId(GlobalVar.username)
        firebaseAnalytics.setUserProperty("Hospital", "${hospital_name} ${GlobalVar.stationName}")
        firebaseAnalytics.setUserProperty("Server", serverTypeName)

        Crashlytics.setString("User Login", GlobalVar.username)
        Crashlytics.setString("Hospital", hospital_name)
        Crashlytics.setString("Department", GlobalVar.stationName)
        Crashlytics.setString("Server", serverTypeName)
    }

    private fun setAutoSelectServer() {
        // Production is selected on every start that has no stored credentials.
        GlobalVar.serverType = SERVER_PRODUCTION
        serverTypeName = "Production"
        setTextVersion()
    }

    /**
     * Empties the three inputs; called on the empty-form path and after a server is picked.
     */
    fun setAutoFill() {
        etUsername.setText("")
        etPassword.setText("")
        etBoardToken.setText("")

    }

    override fun onBackPressed() {
        // When Tool.isAppDefaultLauncher is true, Back restarts LoginActivity and finishes this
        // one instead of leaving the app.
        if (Tool.isAppDefaultLauncher(this)){
            val intent= Intent(this,LoginActivity::class.java)
            this.startActivity(intent)
            finish()

        }else{
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Removes the pending retry so the handler does not run reqLogin after the activity is
        // gone.
        if (runnableAutoLogin != null) {
            handles.removeCallbacks(runnableAutoLogin!!)
        }
        super.onDestroy()
    }
}
