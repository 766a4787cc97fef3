/*
 * Opens the splash screen when the device reports that booting has completed, so the board app
 * comes back after a restart.
 */
package com.syvovik.queqboard.scb;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class BootUpReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			
			Intent i = new Intent(context, SplashScreen.class);
			// A receiver's context has no activity task of its own, so starting an activity from
			// it needs FLAG_ACTIVITY_NEW_TASK.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}
	
	/**
	 * Returns true as soon as a running process name equals this app's package name, and false
	 * otherwise, including for an empty process list.
	 */
	@SuppressWarnings("unused")
	private boolean isNamedProcessRunning(Context context)
	{
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();

	    for (ActivityManager.RunningAppProcessInfo process : processes)
	    {
	        if (context.getApplicationContext().getPackageName().equals(process.processName)) {
	            return true;
	        }
	    }

	    return false;
	}
}
