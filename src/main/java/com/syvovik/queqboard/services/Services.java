/*
 * Static wrappers that post JSON bodies to the staff service through HttpRequest and turn the text
 * reply, or a socket message, into model objects with Gson. Every path ends in parse, so a null
 * reply or malformed JSON reaches the caller as null and never as an exception.
 */
package com.syvovik.queqboard.services;

import android.content.Context;

import com.alvalix.service.HttpHeader;
import com.alvalix.service.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.syvovik.queqboard.model.M_Announce;
import com.syvovik.queqboard.model.M_Login;
import com.syvovik.queqboard.model.M_Request_Empty;
import com.syvovik.queqboard.model.M_ResponseReqLanguage;
import com.syvovik.queqboard.model.P_Show_Queues;

import java.util.ArrayList;

/**
 * Calls of version A to the staff service and parsing of its socket messages. A call or parse
 * that fails gives null.
 */
public class Services {

    /**
     * Posts {login_name, password, board_token} to the endpoint for the stored server.
     * GlobalVar.getInstance must have run first, because GlobalVar.getContext is read here.
     */
    public static M_Login reqLogin(String login_name, String password, String board_token) {
        JsonObject json = new JsonObject();
        json.addProperty("login_name", login_name);
        json.addProperty("password", password);
        json.addProperty("board_token", board_token);
        String s = HttpRequest.httpsQueryFormatJson(URLRequest.getEndPoint(GlobalVar.getContext()) + URLRequest.URL_LOGIN,
                json.toString(), new HttpHeader());
        return parse(s, M_Login.class);
    }

    /**
     * The body is an empty M_Request_Empty serialised by Gson, and the endpoint comes from the
     * context passed in.
     */
    public static M_ResponseReqLanguage reqLanguage(Context context) {
        String s = HttpRequest.httpsQueryFormatJson(URLRequest.getEndpointReqLanguage(context) + URLRequest.URL_REQ_LANGUAGE,
                new Gson().toJson(new M_Request_Empty()), new HttpHeader());
        return parse(s, M_ResponseReqLanguage.class);
    }

    /** An empty board. */
    public static P_Show_Queues clearBoard(Context context, String json) {
        // Both lists are set to empty rather than left null, so a board that renders this one
        // shows zero queues; neither argument is read.
        P_Show_Queues board = new P_Show_Queues();
        board.setQueue_called_list(new ArrayList<>());
        board.setQueue_latest_called_list(new ArrayList<>());
        return board;
    }

    /**
     * Turns one socket message into a board; the result is null for a null or malformed message.
     */
    public static P_Show_Queues paserJson(Context context, String json) {
        return parse(json, P_Show_Queues.class);
    }

    public static M_Announce paserJsonAnnounce(Context context, String json) {
        return parse(json, M_Announce.class);
    }

    /**
     * A null input returns at once. Catching Exception turns a JsonSyntaxException or any other
     * runtime failure from Gson into null, and Gson itself gives null for an empty string.
     */
    private static <T> T parse(String json, Class<T> type) {
        if (json == null) return null;
        try {
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
