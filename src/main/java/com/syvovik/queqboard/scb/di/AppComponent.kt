/*
 * Root singleton Dagger graph built from the listed modules; the builder must be given a Context
 * through context() before build(), which makes that Context injectable across the graph, and
 * inject() fills MainApplication's injected members.
 */
package com.syvovik.queqboard.scb.di

import android.content.Context
import com.syvovik.queqboard.scb.view.MainApplication
import dagger.BindsInstance
import dagger.Component
import dagger.android.AndroidInjectionModule
import dagger.android.support.AndroidSupportInjectionModule
import javax.inject.Singleton

@Singleton
@Component(modules = [AndroidSupportInjectionModule::class, AndroidInjectionModule::class, ViewModelModule::class, ActivityModule::class, ResourceModule::class])
interface AppComponent {

    @Component.Builder
    interface Builder {
        @BindsInstance
        fun context(context: Context): Builder

        fun build(): AppComponent
    }

    fun inject(application: MainApplication)
}
