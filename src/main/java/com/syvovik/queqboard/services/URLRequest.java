/*
 * Supplies the service endpoint strings and picks the demo or production host by the server
 * setting in GlobalVar. Each getter first calls GlobalVar.getInstance(context) and then compares
 * getServer() with Constant.SERVER_DEMO; only that value selects demo. The websocket endpoint also
 * appends the board token and user token as query parameters.
 */
package com.syvovik.queqboard.services;

import android.content.Context;

public class URLRequest {
    public static String URL_REQCURRENTVERSION = "reqCurrentVersion";
    public static String URL_UPDATEVERSIONINFO = "updateVersionInfo";
    public static String URL_REQ_LANGUAGE = "ReqLanguage";
    public static String URL_LOGIN = "Login";
    private static final String ENDPOINT_PRODUCTION = "https://api1.board-service.example/Service/Staff_v2/";
    private static final String ENDPOINT_DEMO = "https://api2.board-service.example/Service_v3/Staff_v2/";   // Demo
    private static final String ENDPOINT_LANGUAGE_PRODUCTION = "https://api0-portal.board-service.example/Portal/Master/";
    private static final String ENDPOINT_LANGUAGE_DEMO = "https://api2.board-service.example/Portal/Master/";   // Demo
    /**
     * The base ends with "board_token=", so the board token is appended directly after it.
     */
    private static String ENDPOINT_WSS_DEMO = "wss://api2.board-service.example/Broadcast/wsSubscribe.ashx?channel_name=board_bank_v01&board_token=";
    private static String ENDPOINT_WSS_PRODUCTION = "wss://api1.board-service.example/Broadcast/wsSubscribe.ashx?channel_name=board_bank_v01&board_token=";

    public static String getEndPointWSS(Context context) {

        // Called only for its effect before the static getters are read; the returned value is not
        // used.
        GlobalVar.getInstance(context);

        // Only SERVER_DEMO selects the demo host; every other server value selects production.
        if (GlobalVar.getServer() == Constant.SERVER_DEMO) {
            // Both tokens are concatenated as stored, with no URL encoding applied here.
            return ENDPOINT_WSS_DEMO + GlobalVar.getBoardToken()+"&user_token="+ GlobalVar.getToken();
        } else {
            return ENDPOINT_WSS_PRODUCTION + GlobalVar.getBoardToken()+"&user_token="+ GlobalVar.getToken();
        }
    }

    public static String getEndPoint(Context context) {

        GlobalVar.getInstance(context);

        if (GlobalVar.getServer() == Constant.SERVER_DEMO) {
            return ENDPOINT_DEMO;
        } else {
            return ENDPOINT_PRODUCTION;
        }
    }

    /**
     * Endpoint for version reporting; its two host variants are inline literals and follow the
     * same demo/production choice.
     */
    public static String getEndpointUpdateVersion(Context context) {
        GlobalVar.getInstance(context);

        if (GlobalVar.getServer() == Constant.SERVER_DEMO) {
            return "https://api2.board-service.example/DeviceTracking/App/";
        } else {
            return "https://api1.board-service.example/DeviceTracking/App/";
        }
    }

    public static String getEndpointReqLanguage(Context context) {
        GlobalVar.getInstance(context);
        if (GlobalVar.getServer() == Constant.SERVER_DEMO) {
            return ENDPOINT_LANGUAGE_DEMO;
        } else {
            return ENDPOINT_LANGUAGE_PRODUCTION;
        }
    }
}
