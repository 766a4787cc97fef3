/*
 * Builds LoginViewModel instances. get asks the provider for the service map on every call and
 * passes it to a new view model, so each call yields a fresh instance. newInstance does the same
 * from a map the caller already holds.
 */
package com.syvovik.queqboard.scb.viewmodel;

import dagger.internal.Factory;

import java.util.HashMap;

import javax.inject.Provider;

public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  private final Provider<HashMap<String, LoginViewModel.LoginService>> serviceProvider;

  public LoginViewModel_Factory(Provider<HashMap<String, LoginViewModel.LoginService>> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public LoginViewModel get() {
    return new LoginViewModel(serviceProvider.get());
  }

  public static LoginViewModel_Factory create(
      Provider<HashMap<String, LoginViewModel.LoginService>> serviceProvider) {
    return new LoginViewModel_Factory(serviceProvider);
  }

  public static LoginViewModel newInstance(HashMap<String, LoginViewModel.LoginService> service) {
    return new LoginViewModel(service);
  }
}
