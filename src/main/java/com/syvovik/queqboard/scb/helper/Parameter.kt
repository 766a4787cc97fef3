/*
 * Parses the remote parameter string into a key/value map and answers lookups with fallbacks: keys
 * missing from the map take defaults from returnDefaultVal, and colour defaults come from
 * getDefaultColor, some of which depend on GlobalVar.board_style.
 */
package com.syvovik.queqboard.scb.helper

import android.util.Log
import com.syvovik.queqboard.scb.service.GlobalVar

fun getParameter(remoteParams:String):Map<String,String>? {
    var param_call:Map<String,String>? = null
    // Colons become equals signs, so "sound:men,page_sec=5" parses as sound=men and page_sec=5.
    val params:String = remoteParams.replace(":", "=")

    try {
        param_call = if (remoteParams.trim().length > 0 && remoteParams != "null") {
            params.split(",").map {
                val called = it.split("=")

                // A piece without "=" throws here; the catch logs it and the whole result is null.
                // In toMap, a later duplicate key overwrites an earlier one.
                called[0] to called[1]
            }.toMap()
        } else {
            // Blank input or the literal "null" yields this marker map rather than null.
            mapOf("empty" to "empty")
        }
    } catch (e:Exception) {
        Log.d("Parameter.kt", " : ${e.message}")
    }
    return param_call
}

/**
 * A present key returns its value as given, even when empty; only a missing key uses the defaults.
 */
fun Map<String,String>.getParameter(valueKey: String):String {
    return if (this.containsKey(valueKey)) this[valueKey] ?: ""
    else returnDefaultVal(valueKey)
}

fun returnDefaultVal(targetParam:String):String {
    return when (targetParam) {
        "color_room_bg" -> getDefaultColor(targetParam)
        "color_room_bg2" -> getDefaultColor(targetParam)
        "color_room_text" -> getDefaultColor(targetParam)
        "color_room_text2" -> getDefaultColor(targetParam)
        "color_room_text_call" -> getDefaultColor(targetParam)
        "color_room_text_call2" -> getDefaultColor(targetParam)
        "color_room_text_call_bg" -> getDefaultColor(targetParam)
        "color_room_text_call_bg2" -> getDefaultColor(targetParam)
        "color_current_bg" -> getDefaultColor(targetParam)
        "color_other_bg" -> getDefaultColor(targetParam)
        "room_type" -> "room"
        "board_style" -> "ver"
        "color_text" -> getDefaultColor(targetParam)
        "font_size" -> "M"
        "sound" -> "women"
        "show_room_no" -> "true"
        "page_sec" -> "10"
        "move_out" -> "10"
        "s_id" -> "-1"
        "show_only_room" -> "-1"
        "call_limit" -> "2/5"
        else -> ""
    }
}

/**
 * Only four keys change with the board style "department2", and unknown keys get black.
 */
fun getDefaultColor(parameter:String):String {
    return when (parameter) {
        "color_room_bg" -> "#309160"
        "color_room_bg2" -> "#0958A5"
        "color_room_text" -> if (GlobalVar.board_style == "department2") "#309160" else "#0C3B79"
        "color_room_text2" -> "#0958A5"
        "color_room_text_call" -> if (GlobalVar.board_style == "department2") "#C1272D" else "#FFFFFF"
        "color_room_text_call2" -> "#C1272D"
        "color_room_text_call_bg" -> if (GlobalVar.board_style == "department2") "#FFFFFF" else "#C2272F"
        "color_room_text_call_bg2" -> "#FFFFFF"
        "color_current_bg" -> "#C2272D"
        "color_other_bg" -> "#0958A5"
        "color_text" -> if (GlobalVar.board_style == "department2") "#484848" else "#FFFFFF"
        else -> "#000000"
    }
}
