/*
 * Adapts ResourceModule.provideLoginService() to Dagger's Factory interface. get() calls the
 * module on every call, with no caching here. DaggerAppComponent wraps this factory in
 * DoubleCheck. The static helper turns a null result into a NullPointerException with a fixed
 * message.
 */
package com.syvovik.queqboard.scb.di;

import com.syvovik.queqboard.scb.viewmodel.LoginViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.HashMap;

public final class ResourceModule_ProvideLoginServiceFactory implements Factory<HashMap<String, LoginViewModel.LoginService>> {
  private final ResourceModule module;

  public ResourceModule_ProvideLoginServiceFactory(ResourceModule module) {
    this.module = module;
  }

  @Override
  public HashMap<String, LoginViewModel.LoginService> get() {
    return provideLoginService(module);
  }

  public static ResourceModule_ProvideLoginServiceFactory create(ResourceModule module) {
    return new ResourceModule_ProvideLoginServiceFactory(module);
  }

  public static HashMap<String, LoginViewModel.LoginService> provideLoginService(ResourceModule instance) {
    return Preconditions.checkNotNull(instance.provideLoginService(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
