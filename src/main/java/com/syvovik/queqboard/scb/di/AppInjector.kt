/*
 * Sets up dependency injection for the app. It builds the Dagger component from the application,
 * injects the application itself, then registers lifecycle callbacks. These call
 * AndroidInjection.inject on each activity marked Injectable when it is created, which happens
 * inside its super.onCreate, so injected fields are ready before the rest of onCreate. inject must
 * run before any activity starts, or that activity misses injection.
 */
package com.syvovik.queqboard.scb.di

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.syvovik.queqboard.scb.view.MainApplication
import dagger.android.AndroidInjection

/**
 * Builds the component, injects the application and then every Injectable activity as it is
 * created.
 */
object AppInjector {
    fun inject(application: MainApplication) {
        DaggerAppComponent.builder().context(application).build().inject(application)
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                if (activity is Injectable) AndroidInjection.inject(activity)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
