package com.syvovik.queqboard.services;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.syvovik.queqboard.model.P_Show_Queues;

public class General {

    /** e.g. "Demo 1.0" for the demo server, "Version 1.0" otherwise. */
    public static String getMobileAppVersion(Context context, int server) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return (server == Constant.SERVER_DEMO ? "Demo " : "Version ") + version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** True when both boards hash alike (the same object; null never equals a board). */
    public static boolean compareObjectByHashTable(P_Show_Queues a, P_Show_Queues b) {
        return a != null && b != null && a.hashCode() == b.hashCode();
    }

    /** True when both boards give the same JSON. */
    public static boolean compareObjectByParseJSON(P_Show_Queues a, P_Show_Queues b) {
        Gson gson = new Gson();
        return a != null && b != null && gson.toJson(a).equals(gson.toJson(b));
    }
}
