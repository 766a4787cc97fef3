/*
 * Chooses the URL for each backend call from GlobalVar.serverType: SERVER_DEMO picks the demo
 * constant, SERVER_DEV the dev constant, and any other value falls through to production. The
 * value is read on every call and nothing is cached, so changing serverType redirects all later
 * requests. Only the websocket URL is built from more than a constant.
 */
package com.syvovik.queqboard.scb.service

import com.syvovik.queqboard.scb.application.CLEAR_QUEUE_ON_BOARD_DEMO
import com.syvovik.queqboard.scb.application.CLEAR_QUEUE_ON_BOARD_DEV
import com.syvovik.queqboard.scb.application.CLEAR_QUEUE_ON_BOARD_PRODUCTION
import com.syvovik.queqboard.scb.application.ENDPOINT_LOGIN_DEMO
import com.syvovik.queqboard.scb.application.ENDPOINT_LOGIN_DEV
import com.syvovik.queqboard.scb.application.ENDPOINT_LOGIN_PRODUCTION
import com.syvovik.queqboard.scb.application.ENDPOINT_UPDATE_VERSION_DEMO
import com.syvovik.queqboard.scb.application.ENDPOINT_UPDATE_VERSION_DEV
import com.syvovik.queqboard.scb.application.ENDPOINT_UPDATE_VERSION_PRODUCTION
import com.syvovik.queqboard.scb.application.ENDPOINT_WSS_DEMO
import com.syvovik.queqboard.scb.application.ENDPOINT_WSS_DEV
import com.syvovik.queqboard.scb.application.ENDPOINT_WSS_PRODUCTION
import com.syvovik.queqboard.scb.application.SERVER_DEMO
import com.syvovik.queqboard.scb.application.SERVER_DEV
import com.syvovik.queqboard.scb.application.UPDATE_CLR_QUEUE_DEMO
import com.syvovik.queqboard.scb.application.UPDATE_CLR_QUEUE_DEV
import com.syvovik.queqboard.scb.application.UPDATE_CLR_QUEUE_PRODUCTION

/**
 * Appends GlobalVar.token to the websocket base, so the token has to be set before this is built;
 * a demo server gives ENDPOINT_WSS_DEMO followed directly by the token, with no separator added
 * here.
 */
fun getEndPointWSS() : String {
    return if(GlobalVar.serverType== SERVER_DEMO)
        ENDPOINT_WSS_DEMO + GlobalVar.token
    else if(GlobalVar.serverType == SERVER_DEV)
        ENDPOINT_WSS_DEV + GlobalVar.token
    else
        ENDPOINT_WSS_PRODUCTION + GlobalVar.token
}

/**
 * The login URL takes no token, matching login sending no token header.
 */
fun getEndPoint() : String {
    return if(GlobalVar.serverType== SERVER_DEMO)
        ENDPOINT_LOGIN_DEMO
    else if(GlobalVar.serverType == SERVER_DEV)
        ENDPOINT_LOGIN_DEV
    else
        ENDPOINT_LOGIN_PRODUCTION
}

fun getEndpointUpdateVersion() : String {
    return if(GlobalVar.serverType== SERVER_DEMO)
        ENDPOINT_UPDATE_VERSION_DEMO
    else if(GlobalVar.serverType == SERVER_DEV)
        ENDPOINT_UPDATE_VERSION_DEV
    else
        ENDPOINT_UPDATE_VERSION_PRODUCTION
}

/**
 * Used by updateClearQueue.
 */
fun getEndpointUpdateClearQueue() : String {
    return if(GlobalVar.serverType== SERVER_DEMO)
        UPDATE_CLR_QUEUE_DEMO
    else if(GlobalVar.serverType == SERVER_DEV)
        UPDATE_CLR_QUEUE_DEV
    else
        UPDATE_CLR_QUEUE_PRODUCTION
}

fun getClearQueueOnBoard() : String {
    return if(GlobalVar.serverType== SERVER_DEMO)
        CLEAR_QUEUE_ON_BOARD_DEMO
    else if(GlobalVar.serverType == SERVER_DEV)
        CLEAR_QUEUE_ON_BOARD_DEV
    else
        CLEAR_QUEUE_ON_BOARD_PRODUCTION
}
