/*
 * Posts a JSON body over HTTPS to a server-specific URL and maps the reply with Gson to a model
 * object. login sends bare headers, while the two queue calls add GlobalVar.token under
 * X_QUEQSUPPORT_USERTOKEN, so that token must already be set. Each returns null when no reply
 * string comes back or parsing throws; the exception is only printed.
 */
package com.syvovik.queqboard.scb.service

import com.alvalix.service.HttpHeader
import com.alvalix.service.HttpRequest
import com.google.gson.Gson
import com.syvovik.queqboard.scb.application.X_QUEQSUPPORT_USERTOKEN
import com.syvovik.queqboard.scb.model.M_Login
import com.syvovik.queqboard.scb.model.M_Return

fun login(json : String) : M_Login? {
    val header = HttpHeader()
    // The URL comes from GlobalVar.serverType as it is read at this call.
    val s = HttpRequest.httpsQueryFormatJson(getEndPoint(), json, header)
    var login: M_Login? = null
    if (s != null) {
        try {
            login = Gson().fromJson(s, M_Login::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    return login
}

fun updateClearQueue(json : String) : M_Return? {
    val header = HttpHeader()
    header.add(X_QUEQSUPPORT_USERTOKEN,GlobalVar.token)
    val s = HttpRequest.httpsQueryFormatJson(getEndpointUpdateClearQueue(), json, header)
    var mr: M_Return? = null
    if (s != null) {
        try {
            mr = Gson().fromJson(s, M_Return::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    return mr
}

fun clearQueueOnBoard(json : String) : M_Return? {
    val header = HttpHeader()
    header.add(X_QUEQSUPPORT_USERTOKEN,GlobalVar.token)
    val s = HttpRequest.httpsQueryFormatJson(getClearQueueOnBoard(), json, header)
    var mr: M_Return? = null
    if (s != null) {
        try {
            mr = Gson().fromJson(s, M_Return::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    return mr
}
