/*
 * Keeps the board's login and display settings in Hawk key-value storage and fills them from a
 * login response. Each Parameter property reads or writes its own Hawk key on every access, and
 * returns a built-in default while nothing is stored under that key. setParameter splits the
 * response's parameter text with splitParameter and resolves each setting through getParameter,
 * which sends color keys through checkColorCode and falls back to getDefaultValue. Color fallbacks
 * come from getDefaultColorByBoardStyle, which reads the stored board style, so board_style must
 * be written before any color.
 */
package com.syvovik.queqboard.scb.utility

import android.graphics.Color
import android.util.Log
import com.orhanobut.hawk.Hawk
import com.syvovik.queqboard.scb.model.ResponseLogin
import timber.log.Timber

/**
 * The getters go to storage on every read and nothing is cached in memory, so values written by
 * setParameter are seen at once by any later reader.
 */
object Parameter {

    var authentication : String
        get() = Hawk.get("authentication", "")
        set(authentication) { Hawk.put("authentication", authentication) }
    var token : String
        get() = Hawk.get("token", "")
        set(token) { Hawk.put("token", token) }
    var server : String
        get() = Hawk.get("server", "PRODUCTION")
        set(server) { Hawk.put("server", server) }
    var serverType : Int
        get() = Hawk.get("serverType", 2)
        set(serverType) { Hawk.put("serverType", serverType) }
    var username : String
        get() = Hawk.get("username", "")
        set(username) { Hawk.put("username", username) }
    var parameter : String
        get() = Hawk.get("parameter", "")
        set(parameter) { Hawk.put("parameter", parameter) }
    var zoneLinks : String
        get() = Hawk.get("zoneLinks", "")
        set(zoneLinks) { Hawk.put("zoneLinks", zoneLinks) }
    /**
     * This is stored under "zoneLinksSocket", apart from zoneLinks.
     */
    var zoneLinksSocket : String
        get() = Hawk.get("zoneLinksSocket", "")
        set(zoneLinksSocket) { Hawk.put("zoneLinksSocket", zoneLinksSocket) }
    var roomType : String
        get() = Hawk.get("roomType", "room")
        set(roomType) { Hawk.put("roomType", roomType) }

    var stationCode : String
        get() = Hawk.get("stationCode", "")
        set(stationCode) { Hawk.put("stationCode", stationCode) }
    /**
     * Holds the names of the stations with a non-blank name, joined with ", " and built in
     * setParameter.
     */
    var stationName : String
        get() = Hawk.get("stationName", "")
        set(stationName) { Hawk.put("stationName", stationName) }
    /**
     * Maps station_id to station_name and is filled by setParameter from station_list.
     */
    var stationNameById : HashMap<String,String>
        get() = Hawk.get("stationNameById", HashMap<String,String>())
        set(stationNameById) { Hawk.put("stationNameById", stationNameById) }
    var showOnlyRoom : String
        get() = Hawk.get("showOnlyRoom", "")
        set(showOnlyRoom) { Hawk.put("showOnlyRoom", showOnlyRoom) }

    var hospitalName : String
        get() = Hawk.get("hospitalName", "")
        set(hospitalName) { Hawk.put("hospitalName", hospitalName) }
    var hospitalImage : String
        get() = Hawk.get("hospitalImage", "")
        set(hospitalImage) { Hawk.put("hospitalImage", hospitalImage) }

    /**
     * getDefaultColorByBoardStyle reads this to choose color fallbacks; "ver" has no branch there,
     * so it gets the else colors.
     */
    var boardStyle : String
        get() = Hawk.get("boardStyle", "ver")
        set(boardStyle) { Hawk.put("boardStyle", boardStyle) }

    var runningText : String
        get() = Hawk.get("runningText", "")
        set(runningText) { Hawk.put("runningText", runningText) }
    var showRoomNo : String
        get() = Hawk.get("showRoomNo", "true")
        set(showRoomNo) { Hawk.put("showRoomNo", showRoomNo) }

    var fontSize : String
        get() = Hawk.get("fontSize", "M")
        set(fontSize) { Hawk.put("fontSize", fontSize) }

    var sound : String
        get() = Hawk.get("sound", "women")
        set(sound) { Hawk.put("sound", sound) }

    var boardTitle : String
        get() = Hawk.get("boardTitle", "")
        set(boardTitle) { Hawk.put("boardTitle", boardTitle) }

    var soundRoom : String
        get() = Hawk.get("soundRoom", "")
        set(soundRoom) { Hawk.put("soundRoom", soundRoom) }
    var soundDepartment : String
        get() = Hawk.get("soundDepartment", "")
        set(soundDepartment) { Hawk.put("soundDepartment", soundDepartment) }
    var boxData : String
        get() = Hawk.get("boxData", "")
        set(boxData) { Hawk.put("boxData", boxData) }

    var languageList : ArrayList<String>
        get() = Hawk.get("languageList", ArrayList<String>())
        set(languageList) { Hawk.put("languageList", languageList) }
    var multiLanguageInterval : Long
        get() = Hawk.get("multiLanguageInterval", 5L)
        set(multiLanguageInterval) { Hawk.put("multiLanguageInterval", multiLanguageInterval) }
    /**
     * The stored default 10 applies only until a login writes a value; a login without page_sec
     * stores 12 from getDefaultValue.
     */
    var pageSec : Int
        get() = Hawk.get("pageSec", 10)
        set(pageSec) { Hawk.put("pageSec", pageSec) }
    var currentLanguage : String
        get() = Hawk.get("currentLanguage", "TH")
        set(currentLanguage) { Hawk.put("currentLanguage", currentLanguage) }
    var callLimit : String
        get() = Hawk.get("callLimit", "2/5")
        set(callLimit) { Hawk.put("callLimit", callLimit) }
    var queqLogo : String
        get() = Hawk.get("queqLogo", "show")
        set(value) { Hawk.put("queqLogo", value) }
    //colors


    var colorOtherBg : String
        get() = Hawk.get("colorOtherBg", "#0958A5")
        set(colorOtherBg) { Hawk.put("colorOtherBg", colorOtherBg) }

    var colorCurrentBg : String
        get() = Hawk.get("colorCurrentBg", "#C2272D")
        set(colorCurrentBg) { Hawk.put("colorCurrentBg", colorCurrentBg) }

    var colorRoomBg : String
        get() = Hawk.get("colorRoomBg", "#309160")
        set(colorRoomBg) { Hawk.put("colorRoomBg", colorRoomBg) }
    var colorRoomBg2 : String
        get() = Hawk.get("colorRoomBg2", "#0958A5")
        set(colorRoomBg2) { Hawk.put("colorRoomBg2", colorRoomBg2) }

    var colorRoomText : String
        get() = Hawk.get("colorRoomText", "#0C3B79")
        set(colorRoomText) { Hawk.put("colorRoomText", colorRoomText) }
    var colorRoomText2 : String
        get() = Hawk.get("colorRoomText2", "#0C3B79")
        set(colorRoomText2) { Hawk.put("colorRoomText2", colorRoomText2) }

    var colorRoomTextCall : String
        get() = Hawk.get("colorRoomTextCall", "#FFFFFF")
        set(colorRoomTextCall) { Hawk.put("colorRoomTextCall", colorRoomTextCall) }
    var colorRoomTextCall2 : String
        get() = Hawk.get("colorRoomTextCall2", "#FFFFFF")
        set(colorRoomTextCall2) { Hawk.put("colorRoomTextCall2", colorRoomTextCall2) }

    var colorRoomTextCallBg : String
        get() = Hawk.get("colorRoomTextCallBg", "#C2272F")
        set(colorRoomTextCallBg) { Hawk.put("colorRoomTextCallBg", colorRoomTextCallBg) }
    var colorRoomTextCallBg2 : String
        get() = Hawk.get("colorRoomTextCallBg2", "#C2272F")
        set(colorRoomTextCallBg2) { Hawk.put("colorRoomTextCallBg2", colorRoomTextCallBg2) }

    var colorText : String
        get() = Hawk.get("colorText", "#FFFFFF")
        set(colorText) { Hawk.put("colorText", colorText) }



}

/**
 * Builds a key/value map from text such as "board_style=ver,page_sec:10", which gives
 * {board_style=ver, page_sec=10}; an empty string gives an empty map.
 */
fun splitParameter(parameter: String): Map<String, String>? {
    return try {
        val result: MutableMap<String, String> = HashMap()
        if (parameter.length > 0) {
            try {
                // Both "=" and ":" act as key/value separators; entries are comma-separated, so
                // literal commas in values arrive as "&#44;" and are restored later.
                val list = parameter.replace("=", ":").split(",")
                for (s in list) {
                    val split = s.split(":").toTypedArray()
                    // Only keys are trimmed, so values keep any surrounding spaces.
                    val k = split[0].trim()
                    // A piece with no separator, such as the empty piece after a trailing comma,
                    // throws here; the catch below then ends the loop and the map keeps only the
                    // earlier entries. A value that holds another separator keeps only the text
                    // before it, so "t:10:30" gives t=10.
                    val v = split[1]
                    // When a key repeats, the last value wins.
                    result[k] = v
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        result
    } catch (e: Exception) {
        e.printStackTrace()
        // A null result makes setParameter return false.
        null
    }
}

/**
 * Writes every setting from a login response into Parameter. It returns false when the parameter
 * text can't be split or page_sec isn't an integer. Values stored before an early false return
 * stay stored.
 */
fun setParameter(responseLogin: ResponseLogin, userData: String): Boolean {
    Log.e("Parameter",responseLogin.toString())
    // Trims the ends and removes newlines first, so multi-line parameter text splits into clean
    // comma entries.
    val parameterMap: Map<String, String> = splitParameter(
        responseLogin.parameter!!.trim().replace("\n", "")
    ) ?: return false
    Parameter.token = responseLogin.user_token
    // userData needs at least three comma-separated parts, with the username at index 0 and the
    // station code at index 2; with fewer parts this throws.
    Parameter.username = userData.split(",")[0]
    Parameter.stationCode = userData.split(",")[2]
    Parameter.zoneLinks = responseLogin.zone_links!!.trim()
    Parameter.zoneLinksSocket = responseLogin.zone_links_socket!!.trim()
    Parameter.parameter = responseLogin.parameter
    Parameter.hospitalName = responseLogin.hospital_name
    Parameter.hospitalImage = responseLogin.hospital_logo
    // This must stay ahead of the color lines, because their fallbacks come from
    // getDefaultColorByBoardStyle, which reads the style stored here.
    Parameter.boardStyle = getParameter(parameterMap, "board_style")
    // A page_sec value that is not an integer can't be read, so the login fails with e0004.
    Parameter.pageSec = getParameter(parameterMap, "page_sec").toIntOrNull() ?: return false
    Parameter.runningText = getParameter(parameterMap, "running_text").replace("&#44;", ",")
    Parameter.boxData = getParameter(parameterMap, "box_data")
    Parameter.roomType = getParameter(parameterMap, "room_type")
    Parameter.showOnlyRoom = getParameter(parameterMap, "show_only_room")
    Parameter.boardTitle = getParameter(parameterMap, "board_title").replace("&#44;", ",")
    Parameter.sound = getParameter(parameterMap, "sound")
    Parameter.soundRoom = getParameter(parameterMap, "sound_room")
    Parameter.callLimit = getParameter(parameterMap, "call_limit")
    // Each color goes through checkColorCode, and a missing or unparseable value takes the default
    // for the style set above; for example, color_room_bg under "pharmacy" becomes #E6E6E6.
    Parameter.colorRoomBg = getParameter(parameterMap, "color_room_bg")
    Parameter.colorRoomBg2 = getParameter(parameterMap, "color_room_bg2")
    Parameter.colorRoomText = getParameter(parameterMap, "color_room_text")
    Parameter.colorRoomText2 = getParameter(parameterMap, "color_room_text2")
    Parameter.colorRoomTextCall = getParameter(parameterMap, "color_room_text_call")
    Parameter.colorRoomTextCall2 = getParameter(parameterMap, "color_room_text_call2")
    Parameter.colorRoomTextCallBg = getParameter(parameterMap, "color_room_text_call_bg")
    Parameter.colorRoomTextCallBg2 = getParameter(parameterMap, "color_room_text_call_bg2")
    Parameter.colorText = getParameter(parameterMap, "color_text")
    Parameter.colorCurrentBg = getParameter(parameterMap, "color_current_bg")
    Parameter.colorOtherBg = getParameter(parameterMap, "color_other_bg")
    Parameter.showRoomNo = getParameter(parameterMap, "show_room_no")
    Parameter.fontSize = getParameter(parameterMap, "font_size")
    Parameter.soundDepartment = getParameter(parameterMap, "sound_department")
    Parameter.queqLogo = getParameter(parameterMap, "queq_logo")

    // Parse station_list to get station_name string
    val stationList = responseLogin.station_list!!
    val stationNameIdMap = HashMap<String, String>()
    var checkStationName = ""
    // Stations with a blank station_name are left out of both the id map and the joined text; a
    // repeated station_id keeps its last name.
    for (station in stationList) {
        val stationObject = station.asJsonObject
        if (!stationObject["station_name"].asString.isBlank()) {
            stationNameIdMap[stationObject["station_id"].asString] = stationObject["station_name"].asString
            // Calling toString() on the JSON element keeps its surrounding quotes, which are
            // stripped when the text is stored. ", " follows every kept station except the element
            // at the last index of station_list, so names A and B give A, B.
            val formatStationName = if (stationList.lastIndexOf(station) == stationList.size() - 1) stationObject["station_name"].toString() else "${stationObject["station_name"]}, "
            checkStationName += formatStationName
        }
    }
    Parameter.stationName = checkStationName.replace("\"", "")
    Parameter.stationNameById = stationNameIdMap
    Timber.e("checkStationName: ${checkStationName.replace("\"", "")}")
    Timber.e("checkStationName2: $stationNameIdMap")
    // Reaching this point returns true; the only false results come from the two early returns
    // above.
    return (parameterMap != null)
}

/**
 * A present key's value goes through checkColorCode and an absent key takes getDefaultValue; a
 * null from either becomes an empty string.
 */
fun getParameter(parameter: Map<String, String>, key: String): String {
    return (if (parameter.containsKey(key)) parameter[key].checkColorCode(
        key
    ) else getDefaultValue(key)) ?: ""
}

/**
 * Leaves values unchanged when the key has no "color" in its name. For a color key, a null value
 * is replaced by the default and a missing '#' is added, so "309160" becomes "#309160". The result
 * must then pass Color.parseColor; if that throws, the key's default is returned without being
 * checked.
 */
fun String?.checkColorCode(key: String): String? {
    return try {
        var colorCode = this
        if (key.contains("color")) {
            colorCode = if (this == null) getDefaultValue(key) else this
            if (!colorCode!!.contains("#")) {
                colorCode = "#$colorCode"
            }
            // The parsed int is discarded; this call serves only to throw on text that isn't a
            // valid color.
            Color.parseColor(colorCode)
        }
        colorCode
    } catch (e: Exception) {
        getDefaultValue(key)
    }
}

/**
 * Gives the fallback text for each parameter key. Color keys defer to getDefaultColorByBoardStyle,
 * and any unlisted key gives an empty string.
 */
fun getDefaultValue(parameter: String): String {
    return when (parameter) {
        "queq_logo" -> "show"
        "font_size" -> "M"
        "call_limit" -> "2/5"
        "page_sec" -> "12"
        "show_room_no" -> "true"
        "s_id" -> "-1"
        "board_style" -> "ver"
        "room_type" -> "room"
        "sound" -> "women"
        "board_title", "running_text", "sound_room", "sound_department", "box_data", "show_only_room" -> ""
        "color_room_bg",
        "color_room_bg2",
        "color_room_text",
        "color_room_text2",
        "color_room_text_call",
        "color_room_text_call2",
        "color_room_text_call_bg",
        "color_room_text_call_bg2",
        "color_other_bg",
        "color_text",
        "color_current_bg" -> getDefaultColorByBoardStyle(parameter)

        else -> ""
    }
}

/**
 * Picks a color default from the stored board style; for example, color_room_text gives #000000
 * for "pharmacy2", #309160 for "department2" and #0C3B79 for any unlisted style. Some "pharmacy"
 * defaults are the word "default" rather than a hex code, and they reach callers without passing
 * Color.parseColor.
 */
fun getDefaultColorByBoardStyle(parameter: String): String {
    return when (parameter) {
        "color_room_bg" -> when (Parameter.boardStyle) {
            "pharmacy2" -> "#EFF4FA"
            "pharmacy" -> "#E6E6E6"
            "department2" -> "#309160"
            else -> "#FFFFFF"
        }

        "color_room_bg2" -> when (Parameter.boardStyle) {
            "pharmacy" -> "#E6E6E6"
            "department2" -> "#0958A5"
            else -> "#FFFFFF"
        }

        "color_room_text_call" -> when (Parameter.boardStyle) {
            "pharmacy" -> "#C2272D"
            "pharmacy2" -> "#FFFFFF"
            "department2" -> "#C2272D"
            else -> "#FFFFFF"
        }

        "color_room_text_call2" -> when (Parameter.boardStyle) {
            "pharmacy2" -> "#FFFFFF"
            else -> "#C1272D"
        }

        "color_room_text" -> when (Parameter.boardStyle) {
            "pharmacy" -> "default"
            "pharmacy2" -> "#000000"
            "department2" -> "#309160"
            else -> "#0C3B79"
        }

        "color_room_text2" -> when (Parameter.boardStyle) {
            "pharmacy" -> "default"
            "pharmacy2" -> "#000000"
            "department2" -> "#0958A5"
            else -> "#000000"
        }

        "color_room_text_call_bg" -> when (Parameter.boardStyle) {
            "pharmacy" -> "#0958A5"
            "pharmacy2" -> "#0B569F"
            "department2" -> "#FFFFFF"
            else -> "#C2272F"
        }

        "color_room_text_call_bg2" -> when (Parameter.boardStyle) {
            "pharmacy" -> "#67B58B"
            "pharmacy2" -> "#069B50"
            "department2" -> "#FFFFFF"
            else -> "#000000"
        }

        "color_text" -> when (Parameter.boardStyle) {
            "pharmacy" -> "#062E5B"
            "department2" -> "#484848"
            else -> "#FFFFFF"
        }

        "color_current_bg" -> "#C2272D"
        "color_other_bg" -> "#0958A5"
        else -> "#000000"
    }
}
