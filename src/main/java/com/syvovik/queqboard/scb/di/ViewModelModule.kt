/*
 * Adds LoginViewModel to the class-keyed provider map and exposes ViewModelFactory as
 * ViewModelProvider.Factory, so injecting that interface yields a factory able to build
 * LoginViewModel.
 */
package com.syvovik.queqboard.scb.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.syvovik.queqboard.scb.viewmodel.LoginViewModel
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class ViewModelModule {
    @Binds
    @IntoMap
    @ViewModelKey(LoginViewModel::class)
    abstract fun bindLoginViewModel(viewModel: LoginViewModel): ViewModel

    @Binds
    abstract fun bindViewModelFactory(factory: ViewModelFactory): ViewModelProvider.Factory
}
