/*
 * Application class that initializes Hawk storage once when the process starts.
 */
package com.syvovik.queqboard

import androidx.multidex.MultiDexApplication

import com.orhanobut.hawk.Hawk

class MainApplication : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()
        Hawk.init(this).build()
    }
}
