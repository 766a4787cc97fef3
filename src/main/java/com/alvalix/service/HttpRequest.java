package com.alvalix.service;

import android.util.Log;

import com.syvovik.queqboard.scb.utility.NetworkKt;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Synchronous HTTP calls, made on the caller's thread through the app's OkHttp client.
 */
public class HttpRequest {

    /**
     * POSTs the JSON with the headers and returns the response body, or null when the call fails.
     */
    public static String httpsQueryFormatJson(String url, String json, HttpHeader header) {
        Request.Builder builder = new Request.Builder()
                .url(url)
                .post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), json));
        for (Map.Entry<String, String> entry : header.getHeaders().entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
        try (Response response = NetworkKt.getOkHttpClient().newCall(builder.build()).execute()) {
            return response.body() != null ? response.body().string() : null;
        } catch (Exception e) {
            Log.e("HttpRequest", "POST " + url + " : " + e.getMessage());
            return null;
        }
    }
}
