/*
 * A process-wide settings store over Hawk: each getter reads one Constant key and falls back to a
 * fixed default, and each setter writes that key. getInstance must run before getContext, and
 * before any getConfigData that finds no stored theme, because both read the lateinit context. The
 * other accessors need only Hawk to be initialised.
 */
package com.syvovik.queqboard.services

import android.content.Context
import android.os.LocaleList
import com.orhanobut.hawk.Hawk
import com.syvovik.queqboard.getJson
import com.syvovik.queqboard.gson
import com.syvovik.queqboard.model.M_Config
import com.syvovik.queqboard.scb.R
import java.util.Locale

/**
 * Settings of version A, stored with Hawk under the Constant.PREF_* keys.
 */
object GlobalVar {
    /**
     * Keeps the application context rather than the caller's, so an Activity passed to getInstance
     * is not held past its life.
     */
    private lateinit var context: Context

    /**
     * Each call overwrites context and returns the object itself.
     */
    @JvmStatic
    fun getInstance(context: Context): GlobalVar {
        this.context = context.applicationContext
        return this
    }

    /**
     * Throws UninitializedPropertyAccessException until getInstance has been called once.
     */
    @JvmStatic
    fun getContext(): Context = context

    /**
     * With no stored choice this reads as production; only setSerer changes it.
     */
    @JvmStatic fun getServer(): Int = Hawk.get(Constant.PREF_SERVER, Constant.SERVER_PRODUCTION)
    @JvmStatic fun setSerer(server: Int) { Hawk.put(Constant.PREF_SERVER, server) }
    /**
     * Both tokens read as empty strings until a login stores them.
     */
    @JvmStatic fun getToken(): String = Hawk.get(Constant.PREF_TOKEN, "")
    @JvmStatic fun setToken(token: String) { Hawk.put(Constant.PREF_TOKEN, token) }
    @JvmStatic fun getBoardToken(): String = Hawk.get(Constant.PREF_BOARDTOKEN, "")
    @JvmStatic fun setBoardToken(boardToken: String) { Hawk.put(Constant.PREF_BOARDTOKEN, boardToken) }
    /**
     * The code and the name sit under separate keys with Thai defaults, so setting one leaves the
     * other unchanged.
     */
    @JvmStatic fun getLanguageCode(): String = Hawk.get(Constant.LANGUAGE_CODE, "th")
    @JvmStatic fun setLanguageCode(code: String) { Hawk.put(Constant.LANGUAGE_CODE, code) }
    @JvmStatic fun getLanguageName(): String = Hawk.get(Constant.LANGUAGE_NAME, "ไทย")
    @JvmStatic fun setLanguageName(name: String) { Hawk.put(Constant.LANGUAGE_NAME, name) }
    @JvmStatic fun setFirstTime(firstTime: Boolean) { Hawk.put(Constant.PREF_FIRSTTIME_INAPP, firstTime) }
    /**
     * Deletes the key instead of storing false, so a later read falls back to whatever default
     * that read gives.
     */
    @JvmStatic fun delFirstTime() { Hawk.delete(Constant.PREF_FIRSTTIME_INAPP) }
    @JvmStatic fun setUsername(username: String) { Hawk.put(Constant.PREF_USERNAME, username) }
    @JvmStatic fun setUserType(userType: Int) { Hawk.put(Constant.PREF_USERTYPE, userType) }
    @JvmStatic fun setLocationName(locationName: String) { Hawk.put(Constant.PREF_LOCATIONNAME, locationName) }
    /**
     * Empty until set; SplashScreenTest expects it still empty after a login whose reply has no
     * location name.
     */
    @JvmStatic fun getLocationName(): String = Hawk.get(Constant.PREF_LOCATIONNAME, "")
    @JvmStatic fun setPrinterText(printerText: String?) { Hawk.put(Constant.PREF_PRINTTEXT, printerText) }
    @JvmStatic fun setQueueLineList(queueLineList: String) { Hawk.put(Constant.PREF_QUEUELINELIST, queueLineList) }
    // "1" vertical or "2" horizontal board; "" until a login chose one.
    @JvmStatic fun getConfigScreen(): String = Hawk.get(Constant.PREF_CONFIG_SCREEN, "")
    @JvmStatic fun setConfigScreen(screen: String) { Hawk.put(Constant.PREF_CONFIG_SCREEN, screen) }

    /** The board theme (M_Config JSON); the shipped raw theme while none is stored. */
    @JvmStatic
    fun getConfigData(): String =
        Hawk.get(Constant.PREF_CONFIG_DATA, null) ?: gson.toJson(context.getJson<M_Config>(R.raw.theme_default))

    /** Language tags of the locales this device has, comma separated. */
    @JvmStatic
    fun languageInDevice(): String = Locale.getAvailableLocales().joinToString(",") { it.toLanguageTag() }
}
