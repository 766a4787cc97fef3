package com.syvovik.queqboard.scb.utility

import android.graphics.Color
import android.util.Log
import com.syvovik.queqboard.scb.model.ResponseLogin
import timber.log.Timber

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
                    val k = split[0].trim()
                    val v = split[1]
                    // Only the key is trimmed. A later duplicate key overwrites an earlier one,
                    // and anything after a second ":" in an entry is dropped.
                    result[k] = v
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        result
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

fun setParameter(responseLogin: ResponseLogin, userData: String): Boolean {
    Log.e("Parameter",responseLogin.toString())
    val parameterMap: Map<String, String> = splitParameter(
        responseLogin.parameter!!.trim().replace("\n", "")
    ) ?: return false
    Parameter.token = responseLogin.user_token
    // userData is comma-separated: field 0 is the username and field 2 the station code, so fewer
    // than three fields throws.
    Parameter.username = userData.split(",")[0]
    Parameter.stationCode = userData.split(",")[2]
    Parameter.zoneLinks = responseLogin.zone_links!!.trim()
    Parameter.zoneLinksSocket = responseLogin.zone_links_socket!!.trim()
    Parameter.parameter = responseLogin.parameter
    Parameter.hospitalName = responseLogin.hospital_name
    Parameter.hospitalImage = responseLogin.hospital_logo
    // board_style must be assigned before any color key is read, because the color defaults in
    // getDefaultColorByBoardStyle read Parameter.boardStyle at call time.
    Parameter.boardStyle = getParameter(parameterMap, "board_style")
    // A page_sec value that is not an integer throws NumberFormatException out of setParameter.
    Parameter.pageSec = getParameter(parameterMap, "page_sec").toInt()
    Parameter.runningText = getParameter(parameterMap, "running_text").replace("&#44;", ",")
    Parameter.boxData = getParameter(parameterMap, "box_data")
    Parameter.roomType = getParameter(parameterMap, "room_type")
    Parameter.showOnlyRoom = getParameter(parameterMap, "show_only_room")
    Parameter.boardTitle = getParameter(parameterMap, "board_title").replace("&#44;", ",")
    Parameter.sound = getParameter(parameterMap, "sound")
    Parameter.soundRoom = getParameter(parameterMap, "sound_room")
    Parameter.callLimit = getParameter(parameterMap, "call_limit")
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
    for (station in stationList) {
        val stationObject = station.asJsonObject
        if (!stationObject["station_name"].asString.isBlank()) {
            stationNameIdMap[stationObject["station_id"].asString] = stationObject["station_name"].asString
            val formatStationName = if (stationList.lastIndexOf(station) == stationList.size() - 1) stationObject["station_name"].toString() else "${stationObject["station_name"]}, "
            checkStationName += formatStationName
        }
    }
    Parameter.stationName = checkStationName.replace("\"", "")
    Parameter.stationNameById = stationNameIdMap
    Timber.e("checkStationName: ${checkStationName.replace("\"", "")}")
    Timber.e("checkStationName2: $stationNameIdMap")
    // Reaching this line means the map was parsed, so this returns true.
    return (parameterMap != null)
}

/**
 * A missing key falls back to its default, and a null result becomes "".
 */
fun getParameter(parameter: Map<String, String>, key: String): String {
    return (if (parameter.containsKey(key)) parameter[key].checkColorCode(
        key
    ) else getDefaultValue(key)) ?: ""
}

/**
 * For keys containing "color", a null value takes the default, a missing "#" is prepended, and
 * Color.parseColor validates the result. Any failure returns the default, which is not itself
 * validated, so "default" can pass through.
 */
fun String?.checkColorCode(key: String): String? {
    return try {
        var colorCode = this
        if (key.contains("color")) {
            colorCode = if (this == null) getDefaultValue(key) else this
            if (!colorCode!!.contains("#")) {
                colorCode = "#$colorCode"
            }
            Color.parseColor(colorCode)
        }
        colorCode
    } catch (e: Exception) {
        getDefaultValue(key)
    }
}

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
 * The result depends on Parameter.boardStyle at call time, so the same key can yield different
 * colors.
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
