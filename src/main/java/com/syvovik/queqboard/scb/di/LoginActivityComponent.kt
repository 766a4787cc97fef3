/*
 * Subcomponent that injects LoginActivity, created through its factory, which ActivityModule
 * registers by class key.
 */
package com.syvovik.queqboard.scb.di

import com.syvovik.queqboard.scb.view.LoginActivity
import dagger.Subcomponent
import dagger.android.AndroidInjector

@Subcomponent
interface LoginActivityComponent: AndroidInjector<LoginActivity>  {
    @Subcomponent.Factory
    interface Factory: AndroidInjector.Factory<LoginActivity>
}
