/*
 * Stand-in for Firebase Analytics (usage reports to Google's servers). The real library needs a
 * Firebase project's configuration and Google's services, which this project can't have. This one
 * writes what would be reported to the Android log.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

public class FirebaseAnalytics {
    private static final String TAG = "Analytics";
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void setUserId(String id) {
        Log.i(TAG, "user id: " + id);
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, name + " = " + value);
    }
}
