/*
 * Starts the app process: builds Hawk storage, lets AppInjector fill androidInjector, and sends
 * errors RxJava cannot deliver to any subscriber to Crashlytics.
 */
package com.syvovik.queqboard.scb.view

import androidx.multidex.MultiDexApplication
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.orhanobut.hawk.Hawk
import com.syvovik.queqboard.scb.di.AppInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import io.reactivex.plugins.RxJavaPlugins
import javax.inject.Inject

class MainApplication : MultiDexApplication(), HasAndroidInjector {
    @Inject
    lateinit var androidInjector: DispatchingAndroidInjector<Any>

    /**
     * Returns the injected field; a call before AppInjector.inject in onCreate throws because the
     * field is lateinit.
     */
    override fun androidInjector(): DispatchingAndroidInjector<Any>  = androidInjector

    override fun onCreate() {
        super.onCreate()
        Hawk.init(this).build()
        AppInjector.inject(this)

        RxJavaPlugins.setErrorHandler { e ->
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

}
