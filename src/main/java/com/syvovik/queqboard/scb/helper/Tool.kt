/*
 * Holds stateless helpers for dp-to-pixel conversion, verbose logging and checking whether this
 * app is the preferred home screen.
 */
package com.syvovik.queqboard.scb.helper

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import android.util.TypedValue

class Tool {
    companion object {

        /**
         * Scales dp by the screen density from the display metrics and truncates toward zero, so
         * 10.3 dp at density 1.5 gives 15 px.
         */
        fun dpTopx(context: Context, dp: Float): Int {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    dp, context.getResources().getDisplayMetrics())
                    .toInt()
        }

        fun log(message: String?) {
            Log.v("KUY", message.toString())
        }

        fun isAppDefaultLauncher(context: Context): Boolean {
            val filters = ArrayList<IntentFilter>()
            val filter = IntentFilter(Intent.ACTION_MAIN)
            val activities = ArrayList<ComponentName>()

            filter.addCategory(Intent.CATEGORY_HOME)

            filters.add(filter)

            val packageManager = context.packageManager

            // With a null package name, activities is filled with the preferred HOME activities
            // from every package; true comes only when one of them belongs to this app.
            packageManager.getPreferredActivities(filters, activities, null)

            for (activity in activities) {
                if (context.packageName == activity.packageName) {
                    return true
                }
            }

            return false
        }
    }
}
