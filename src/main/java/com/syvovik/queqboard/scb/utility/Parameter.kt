package com.syvovik.queqboard.scb.utility

import com.orhanobut.hawk.Hawk

/**
 * Each property reads and writes Hawk storage under its own key on every access, so Hawk must be
 * initialised before any of them is used. A getter never writes, so its default applies until the
 * setter stores a value.
 */
object Parameter {

    var authentication : String
        get() = Hawk.get("authentication", "")
        set(authentication) { Hawk.put("authentication", authentication) }
    var token : String
        get() = Hawk.get("token", "")
        set(token) { Hawk.put("token", token) }
    /**
     * server and serverType are separate keys, and nothing here keeps them in step with each
     * other.
     */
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
     * This is stored under "zoneLinksSocket", apart from zoneLinks, even though the setter
     * parameter is named zoneLinks.
     */
    var zoneLinksSocket : String
        get() = Hawk.get("zoneLinksSocket", "")
        set(zoneLinks) { Hawk.put("zoneLinksSocket", zoneLinks) }
    var roomType : String
        get() = Hawk.get("roomType", "room")
        set(roomType) { Hawk.put("roomType", roomType) }

    var stationCode : String
        get() = Hawk.get("stationCode", "")
        set(stationCode) { Hawk.put("stationCode", stationCode) }
    var stationName : String
        get() = Hawk.get("stationName", "")
        set(stationName) { Hawk.put("stationName", stationName) }
    /**
     * When nothing is stored, this returns a fresh empty map that is not saved. Changes to a
     * returned map are only kept once it is assigned back through the setter.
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

    var boardStyle : String
        get() = Hawk.get("boardStyle", "ver")
        set(boardStyle) { Hawk.put("boardStyle", boardStyle) }

    var runningText : String
        get() = Hawk.get("runningText", "")
        set(runningText) { Hawk.put("runningText", runningText) }
    /**
     * This is kept as text, not a Boolean, so callers compare it against the string "true".
     */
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

    /**
     * As with stationNameById, an empty default list is not saved. Assign the edited list back to
     * keep it.
     */
    var languageList : ArrayList<String>
        get() = Hawk.get("languageList", ArrayList<String>())
        set(languageList) { Hawk.put("languageList", languageList) }
    /**
     * The default is a Long, and the setter only takes Long, so the stored type matches what the
     * getter asks for.
     */
    var multiLanguageInterval : Long
        get() = Hawk.get("multiLanguageInterval", 5L)
        set(multiLanguageInterval) { Hawk.put("multiLanguageInterval", multiLanguageInterval) }
    var pageSec : Int
        get() = Hawk.get("pageSec", 10)
        set(pageSec) { Hawk.put("pageSec", pageSec) }
    var currentLanguage : String
        get() = Hawk.get("currentLanguage", "TH")
        set(currentLanguage) { Hawk.put("currentLanguage", currentLanguage) }
    /**
     * This is kept as the raw string, defaulting to "2/5". Parsing happens wherever it is read.
     */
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

    /**
     * Colours are stored as hex strings such as "#C2272D".
     */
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
