package com.syvovik.queqboard.scb.application

import android.content.Context
import android.os.Environment
import java.io.File

/**
 * Version B's constants. Java reads them through getters (ConstantKt.getSTATUS_INIT()), so they
 * are plain vals. The PREF_* keys are GlobalVar's Hawk keys; they carry a "pref_" prefix so they
 * never meet utility.Parameter's keys in the same Hawk storage.
 */
val PREF_AUTH = "pref_auth"
val PREF_BOARDTOKEN = "pref_board_token"
val PREF_PLACE_URL = "pref_place_url"
val PREF_STATION_NAME = "pref_station_name"
val PREF_STATION_NAME_BY_ID = "pref_station_name_by_id"
val PREF_SERVER = "pref_server"
val PREF_TOKEN = "pref_token"
val PREF_USERNAME = "pref_username"
val PREF_BOARD_STYLE = "pref_board_style"
val PREF_STATION_ID = "pref_station_id"
val PREF_BOX_DATA = "pref_box_data"
val PREF_MOVE_OUT = "pref_move_out"
val PREF_RUNNING_TEXT = "pref_running_text"
val PREF_PAGE_SEC = "pref_page_sec"
val PREF_ROOM_TYPE = "pref_room_type"
val PREF_SOUND_GENDER_TYPE = "pref_sound_gender_type"
val PREF_SOUND_ROOM_TYPE = "pref_sound_room_type"
val PREF_SOUND_DEPARTMENT = "pref_sound_department"
val PREF_SHOW_ONLY_ROOM = "pref_show_only_room"
val PREF_FONT_SIZE = "pref_font_size"
val PREF_CALL_LIMIT = "pref_call_limit"
val PREF_BOARD_TITLE = "pref_board_title"
val PREF_COLOR_TEXT = "pref_color_text"
val PREF_COLOR_CURRENT_BG = "pref_color_current_bg"
val PREF_COLOR_OTHER_BG = "pref_color_other_bg"
val PREF_COLOR_ROOM_TEXT = "pref_color_room_text"
val PREF_COLOR_ROOM_TEXT2 = "pref_color_room_text2"
val PREF_COLOR_ROOM_BG = "pref_color_room_bg"
val PREF_COLOR_ROOM_BG2 = "pref_color_room_bg2"
val PREF_COLOR_ROOM_TEXT_CALL = "pref_color_room_text_call"
val PREF_COLOR_ROOM_TEXT_CALL2 = "pref_color_room_text_call2"
val PREF_COLOR_ROOM_TEXT_CALL_BG = "pref_color_room_text_call_bg"
val PREF_COLOR_ROOM_TEXT_CALL_BG2 = "pref_color_room_text_call_bg2"
val PREF_SHOW_ROOM_NUMBER = "pref_show_room_number"

/** Hawk keys of the header words (language/Language). */
val TXT_QUEUE_CALLED = "txt_queue_called"
val TXT_QUEUE_ROOM = "txt_queue_room"
val TXT_QUEUE_LANE = "txt_queue_lane"

/** SavedInstance.map keys of the socket's queue list and of the queue to announce. */
val KEY_BOARD_QUEUELIST = "key_board_queuelist"
val KEY_ANNOUNCE_QUEUE = "key_announce_queue"

/** What CallWebSocketService reports to its listener. */
val STATUS_ERROR = -1
val STATUS_INIT = 1
val STATUS_EVENT = 2
val STATUS_EVENT_CLR = 3
val STATUS_EVENT_FIN = 4
val STATUS_EVENT_MVO = 5

/** GlobalVar.serverType: UAT, production, SIT. */
val SERVER_DEMO = 0
val SERVER_PRODUCTION = 1
val SERVER_DEV = 2

/** Key of AESCrypt for the auth file and GlobalVar.auth. */
val SECRET_KEY = "QueqBoardScbAuth"

/** Delay before a failed login is tried again, in ms. */
val TIME_AUTO_LOGIN = 30000L

/** Folder of the language file and the auth file on the shared storage. */
val PATH_FILE: String get() = File(Environment.getExternalStorageDirectory(), "QueqBoard").path
val LANG_FILE = "lang.txt"

val X_QUEQSUPPORT_USERTOKEN = "X-QueqSupport-UserToken"

val ENDPOINT_LOGIN_DEMO = "https://api-uat.service.example/QueqSupport/Board/Login"
val ENDPOINT_LOGIN_DEV = "https://api-sit.service.example/QueqSupport/Board/Login"
val ENDPOINT_LOGIN_PRODUCTION = "https://api.service.example/QueqSupport/Board/Login"

/** The user token is appended to these. */
val ENDPOINT_WSS_DEMO = "wss://api-uat.service.example/socket?user_token="
val ENDPOINT_WSS_DEV = "wss://api-sit.service.example/socket?user_token="
val ENDPOINT_WSS_PRODUCTION = "wss://api.service.example/socket?user_token="

val ENDPOINT_UPDATE_VERSION_DEMO = "https://api-uat.service.example/QueqSupport/Board/UpdateVersion"
val ENDPOINT_UPDATE_VERSION_DEV = "https://api-sit.service.example/QueqSupport/Board/UpdateVersion"
val ENDPOINT_UPDATE_VERSION_PRODUCTION = "https://api.service.example/QueqSupport/Board/UpdateVersion"

val UPDATE_CLR_QUEUE_DEMO = "https://api-uat.service.example/QueqSupport/Board/UpdateProcess"
val UPDATE_CLR_QUEUE_DEV = "https://api-sit.service.example/QueqSupport/Board/UpdateProcess"
val UPDATE_CLR_QUEUE_PRODUCTION = "https://api.service.example/QueqSupport/Board/UpdateProcess"

val CLEAR_QUEUE_ON_BOARD_DEMO = "https://api-uat.service.example/QueqSupport/Board/ClearQueueOnBoard"
val CLEAR_QUEUE_ON_BOARD_DEV = "https://api-sit.service.example/QueqSupport/Board/ClearQueueOnBoard"
val CLEAR_QUEUE_ON_BOARD_PRODUCTION = "https://api.service.example/QueqSupport/Board/ClearQueueOnBoard"

/** Deletes the folder [dir] (the cache) with everything in it. */
fun deleteCache(context: Context, dir: File?): Boolean {
    if (dir == null) return false
    if (dir.isDirectory) dir.listFiles()?.forEach { deleteCache(context, it) }
    return dir.delete()
}
