/*
 * Registers one Dagger subcomponent per activity and puts each subcomponent's factory into the
 * AndroidInjector.Factory multibinding map, keyed by activity class, so dagger.android can find
 * the right injector when an activity requests injection.
 */
package com.syvovik.queqboard.scb.di

import com.syvovik.queqboard.scb.view.BoardDepartment2Activity
import com.syvovik.queqboard.scb.view.BoardPharmacyActivity
import com.syvovik.queqboard.scb.view.LoginActivity
import dagger.Binds
import dagger.Module
import dagger.android.AndroidInjector
import dagger.multibindings.ClassKey
import dagger.multibindings.IntoMap

@Module(
    subcomponents = [
        LoginActivityComponent::class,
        BoardPharmacyActivityComponent::class,
        BoardDepartment2ActivityComponent::class])
internal abstract class ActivityModule {

    @Binds
    @IntoMap
    @ClassKey(LoginActivity::class)
    internal abstract fun bindLoginActivityFactory(factory: LoginActivityComponent.Factory): AndroidInjector.Factory<*>
    @Binds
    @IntoMap
    @ClassKey(BoardPharmacyActivity::class)
    internal abstract fun bindBoardPharmacyActivityFactory(factory: BoardPharmacyActivityComponent.Factory): AndroidInjector.Factory<*>
    @Binds
    @IntoMap
    @ClassKey(BoardDepartment2Activity::class)
    internal abstract fun bindBoardDepartment2ActivityFactory(factory: BoardDepartment2ActivityComponent.Factory): AndroidInjector.Factory<*>

}
