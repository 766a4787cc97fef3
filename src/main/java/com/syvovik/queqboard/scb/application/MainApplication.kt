/*
 * Sets up the app process: at startup it initializes Hawk storage and sends Hawk's log messages
 * through logV with a "HAWK:" prefix.
 */
package com.syvovik.queqboard.scb.application

import androidx.multidex.MultiDexApplication
import com.orhanobut.hawk.Hawk
import com.syvovik.queqboard.scb.service.CallWebSocketService
import com.syvovik.queqboard.scb.service.logV

class MainApplication : MultiDexApplication() {

    companion object {
        /**
         * Shared holder for the call web socket service; this class never assigns it.
         */
        var sCallWebSocketService: CallWebSocketService? = null
    }


    override fun onCreate() {
        super.onCreate()
        hawkInit()
    }

    private fun hawkInit() {
        Hawk.init(this)
                    .setLogInterceptor {
                            message: String -> logV("HAWK: $message")
                    }
                    .build()
    }
}
