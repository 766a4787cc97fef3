/*
 * Subcomponent whose factory builds the injector for BoardDepartment2Activity; ActivityModule maps
 * that factory under the activity's class.
 */
package com.syvovik.queqboard.scb.di

import com.syvovik.queqboard.scb.view.BoardDepartment2Activity
import dagger.Subcomponent
import dagger.android.AndroidInjector

@Subcomponent
interface BoardDepartment2ActivityComponent: AndroidInjector<BoardDepartment2Activity>  {
    @Subcomponent.Factory
    interface Factory: AndroidInjector.Factory<BoardDepartment2Activity>
}
