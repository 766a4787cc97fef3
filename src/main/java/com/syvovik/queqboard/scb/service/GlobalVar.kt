/*
 * Persists board settings in Hawk key-value storage. Every getter reads its PREF_ key on each
 * access and returns the given default when nothing is stored, and every setter writes straight
 * through with Hawk.put. No property has a backing field, so values survive app restarts, and two
 * reads can differ if the key is written between them. Hawk must be initialised before any
 * property here is read or written. Keys come from the application package constants, so two
 * properties sharing a key would overwrite each other.
 */
package com.syvovik.queqboard.scb.service

import com.orhanobut.hawk.Hawk
import com.syvovik.queqboard.scb.application.*

object GlobalVar {

    // Defaults to an empty string when no board token has been stored.
    var boardToken: String
        get() = Hawk.get(PREF_BOARDTOKEN, "")
        set(boardToken) {
            Hawk.put(PREF_BOARDTOKEN, boardToken)
        }

    var auth: String
        get() = Hawk.get(PREF_AUTH, "")
        set(auth) {
            Hawk.put(PREF_AUTH, auth)
        }
    var placeUrl: String
        get() = Hawk.get(PREF_PLACE_URL, "")
        set(url) {
            Hawk.put(PREF_PLACE_URL, url)
        }

    var stationName: String
        get() = Hawk.get(PREF_STATION_NAME, "")
        set(name) {
            Hawk.put(PREF_STATION_NAME, name)
        }

    // Returns a new empty HashMap when the key is absent; each assignment stores the whole map
    // under one key.
    var stationNameById: HashMap<String, String>
        get() = Hawk.get(PREF_STATION_NAME_BY_ID, HashMap())
        set(stationNameById) {
            Hawk.put(PREF_STATION_NAME_BY_ID, stationNameById)
        }


    // Defaults to SERVER_PRODUCTION; General.kt compares this kind of value against SERVER_DEMO
    // and SERVER_DEV to pick the version label.
    var serverType: Int
        get() = Hawk.get(PREF_SERVER, SERVER_PRODUCTION)
        set(server) {
            Hawk.put(PREF_SERVER, server)
        }



    var token: String
        get() = Hawk.get(PREF_TOKEN, "")
        set(token) {
            Hawk.put(PREF_TOKEN, token)
        }


    // Defaults to "ver" when unset.
    var board_style: String
        get() = Hawk.get(PREF_BOARD_STYLE, "ver")
        set(board_style) {
            Hawk.put(PREF_BOARD_STYLE, board_style)
        }

    // Returns -1 when no station id has been saved.
    var s_id: Int
        get() = Hawk.get(PREF_STATION_ID, -1)
        set(s_id) {
            Hawk.put(PREF_STATION_ID, s_id)
        }

    var box_data: String
        get() = Hawk.get(PREF_BOX_DATA, "")
        set(box_data) {
            Hawk.put(PREF_BOX_DATA, box_data)
        }

    // Defaults to 10 when unset and is stored as a plain Int with no range check.
    var move_out: Int
        get() = Hawk.get(PREF_MOVE_OUT, 10)
        set(move_out) {
            Hawk.put(PREF_MOVE_OUT, move_out)
        }

    var running_text: String
        get() = Hawk.get(PREF_RUNNING_TEXT, "")
        set(running_text) {
            Hawk.put(PREF_RUNNING_TEXT, running_text)
        }

    // Defaults to 10; there is no range check, so zero or negative values are stored as given.
    var page_sec: Int
        get() = Hawk.get(PREF_PAGE_SEC, 10)
        set(page_sec) {
            Hawk.put(PREF_PAGE_SEC, page_sec)
        }

    var room_type: String
        get() = Hawk.get(PREF_ROOM_TYPE, "room")
        set(room_type) {
            Hawk.put(PREF_ROOM_TYPE, room_type)
        }

    var sound: String
        get() = Hawk.get(PREF_SOUND_GENDER_TYPE, "women")
        set(sound_gender_type) {
            Hawk.put(PREF_SOUND_GENDER_TYPE, sound_gender_type)
        }


    var sound_room: String
        get() = Hawk.get(PREF_SOUND_ROOM_TYPE, "")
        set(sound_room) {
            Hawk.put(PREF_SOUND_ROOM_TYPE, sound_room)
        }
    var sound_department: String
        get() = Hawk.get(PREF_SOUND_DEPARTMENT, "")
        set(sound_department) {
            Hawk.put(PREF_SOUND_DEPARTMENT, sound_department)
        }

    // Returns -1 when unset.
    var show_only_room: Int
        get() = Hawk.get(PREF_SHOW_ONLY_ROOM, -1)
        set(show_only_room) {
            Hawk.put(PREF_SHOW_ONLY_ROOM, show_only_room)
        }

    var font_size: String
        get() = Hawk.get(PREF_FONT_SIZE, "M")
        set(font_size) {
            Hawk.put(PREF_FONT_SIZE, font_size)
        }

    // Stored as text, "2/5" by default; the two numbers are not split or validated here, so
    // readers must parse them.
    var call_limit: String
        get() = Hawk.get(PREF_CALL_LIMIT, "2/5")
        set(call_limit)  {
            Hawk.put(PREF_CALL_LIMIT, call_limit)
        }

    var board_title: String
        get() = Hawk.get(PREF_BOARD_TITLE, "")
        set(board_title) {
            Hawk.put(PREF_BOARD_TITLE, board_title)
        }

    var username: String
        get() = Hawk.get(PREF_USERNAME, "")
        set(username) {
            Hawk.put(PREF_USERNAME, username)
        }


    // Colour values are hex strings such as "#FFFFFF" and are stored unchecked, so an invalid
    // string is saved as is and only fails where it is parsed.
    var color_text: String
        get() = Hawk.get(PREF_COLOR_TEXT, "#FFFFFF")
        set(color) {
            Hawk.put(PREF_COLOR_TEXT, color)
        }


    var color_current_bg: String
        get() = Hawk.get(PREF_COLOR_CURRENT_BG, "#C2272D")
        set(color) {
            Hawk.put(PREF_COLOR_CURRENT_BG, color)
        }


    var color_other_bg: String
        get() = Hawk.get(PREF_COLOR_OTHER_BG, "#0958A5")
        set(color) {
            Hawk.put(PREF_COLOR_OTHER_BG, color)
        }

    // Room colours come in pairs, a base key and a 2 key; both text keys default to #0C3B79, while
    // the backgrounds default to #309160 and #0958A5.
    var color_room_text: String
        get() = Hawk.get(PREF_COLOR_ROOM_TEXT, "#0C3B79")
        set(color) {
            Hawk.put(PREF_COLOR_ROOM_TEXT, color)
        }

    var color_room_text2: String
        get() = Hawk.get(PREF_COLOR_ROOM_TEXT2, "#0C3B79")
        set(color) {
            Hawk.put(PREF_COLOR_ROOM_TEXT2, color)
        }

    var color_room_bg: String
        get() = Hawk.get(PREF_COLOR_ROOM_BG, "#309160")
        set(color) {
            Hawk.put(PREF_COLOR_ROOM_BG, color)
        }


    var color_room_bg2: String
        get() = Hawk.get(PREF_COLOR_ROOM_BG2, "#0958A5")
        set(color) {
            Hawk.put(PREF_COLOR_ROOM_BG2, color)
        }

    var color_room_text_call: String
        get() = Hawk.get(PREF_COLOR_ROOM_TEXT_CALL, "#FFFFFF")
        set(color) {
            Hawk.put(PREF_COLOR_ROOM_TEXT_CALL, color)
        }

    var color_room_text_call2: String
        get() = Hawk.get(PREF_COLOR_ROOM_TEXT_CALL2, "#FFFFFF")
        set(color) {
            Hawk.put(PREF_COLOR_ROOM_TEXT_CALL2, color)
        }


    var color_room_text_call_bg: String
        get() = Hawk.get(PREF_COLOR_ROOM_TEXT_CALL_BG, "#C2272F")
        set(color) {
            Hawk.put(PREF_COLOR_ROOM_TEXT_CALL_BG, color)
        }

    var color_room_text_call_bg2: String
        get() = Hawk.get(PREF_COLOR_ROOM_TEXT_CALL_BG2, "#C2272F")
        set(color) {
            Hawk.put(PREF_COLOR_ROOM_TEXT_CALL_BG2, color)
        }

    // This boolean flag is held as the string "true" by default, so readers must compare text
    // rather than read a Boolean.
    var show_room_no: String
        get() = Hawk.get(PREF_SHOW_ROOM_NUMBER, "true")
        set(show_room_no) {
            Hawk.put(PREF_SHOW_ROOM_NUMBER, show_room_no)
        }



}
