/*
 * Extends M_Return with login fields, including a token and the station list kept as a Gson
 * JsonArray.
 */
package com.syvovik.queqboard.scb.model

import com.google.gson.JsonArray
import java.io.Serializable

data class M_Login (
    var user_name: String,
    var hospital_name: String,
    var station_name: String,
    var room_name: String,
    var user_token: String,
    var hospital_logo: String,
    var parameter: String,
    var station_list: JsonArray
) : M_Return(), Serializable
