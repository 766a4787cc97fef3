package com.syvovik.queqboard.scb.model

import com.google.gson.JsonArray
import java.io.Serializable

/**
 * The login answer: M_Login's fields plus the zone links.
 */
data class ResponseLogin (
    var user_name: String = "",
    var hospital_name: String = "",
    var station_name: String = "",
    var room_name: String = "",
    var user_token: String = "",
    var hospital_logo: String = "",
    var parameter: String = "",
    var station_list: JsonArray? = null,
    var zone_links: String? = null,
    var zone_links_socket: String? = null
) : M_Return(), Serializable
