/*
 * Opens LoginActivity whenever this receiver gets a broadcast, whatever the intent's action.
 */
package com.syvovik.queqboard.scb.service;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvovik.queqboard.scb.activity.LoginActivity;

public class BootUpReceiver extends BroadcastReceiver {
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, LoginActivity.class);
        // A receiver's context isn't an activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
