/*
 * Checks setParameter, which fills the Parameter object from a ResponseLogin and a comma-joined
 * user, password and station string, and returns false when a setting cannot be parsed. The cases
 * cover trimming, escaped commas, colour checks, defaults by board style and the station list.
 */
package com.syvovik.queqboard.scb.utility

import com.google.gson.JsonParser
import com.syvovik.queqboard.scb.model.ResponseLogin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParameterTest {
    @Test
    fun setParameterStoresTheSettingsWithDefaultsByBoardStyle() {
        val stations = JsonParser.parseString(
            """[{"station_id":1,"station_name":"A"},{"station_id":2,"station_name":" "},{"station_id":3,"station_name":"B"}]"""
        ).asJsonArray
        // The parameter text has a leading space, an escaped comma in running_text, a colour
        // without "#", a newline and a colour that is not hex.
        val login = ResponseLogin(
            user_token = "t", station_list = stations, zone_links = " z ", zone_links_socket = "ws",
            parameter = " board_style=pharmacy,page_sec:7,running_text:a&#44; b,color_text:123456,\ncolor_room_bg:nope"
        )
        assertTrue(setParameter(login, "u,p,9"))
        assertEquals(listOf("pharmacy", 7, "a, b"), listOf(Parameter.boardStyle, Parameter.pageSec, Parameter.runningText))
        // 123456 gains a "#", the invalid "nope" falls back to its default, and an absent key
        // gives "default".
        assertEquals(listOf("#123456", "#E6E6E6", "default"), listOf(Parameter.colorText, Parameter.colorRoomBg, Parameter.colorRoomText))
        // Sound and call limit are the defaults for the pharmacy style; username and station code
        // are the first and third fields of "u,p,9", and zone_links is trimmed.
        assertEquals(listOf("women", "2/5", "u", "9", "z"), listOf(Parameter.sound, Parameter.callLimit, Parameter.username, Parameter.stationCode, Parameter.zoneLinks))
        // The blank name of station 2 is left out of both the joined name and the id map.
        assertEquals("A, B", Parameter.stationName)
        assertEquals(hashMapOf("1" to "A", "3" to "B"), Parameter.stationNameById)

        // A page_sec that is not a number makes the whole call return false.
        assertFalse(setParameter(ResponseLogin(parameter = "page_sec:x", zone_links = "", zone_links_socket = ""), "u,p,9"))
    }
}
