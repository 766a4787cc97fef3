/*
 * Stand-in for Fabric Crashlytics (com.crashlytics.android), the crash reports of version B. It is
 * served by no registry any more; this one writes the keys it would report to the Android log.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void setString(String key, String value) {
        Log.i("Crashlytics", key + " = " + value);
    }
}
