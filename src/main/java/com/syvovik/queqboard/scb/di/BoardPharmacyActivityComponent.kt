/*
 * Subcomponent that injects BoardPharmacyActivity; its factory is bound into the class-keyed
 * injector map in ActivityModule.
 */
package com.syvovik.queqboard.scb.di

import com.syvovik.queqboard.scb.view.BoardPharmacyActivity
import dagger.Subcomponent
import dagger.android.AndroidInjector

@Subcomponent
interface BoardPharmacyActivityComponent: AndroidInjector<BoardPharmacyActivity>  {
    @Subcomponent.Factory
    interface Factory: AndroidInjector.Factory<BoardPharmacyActivity>
}
