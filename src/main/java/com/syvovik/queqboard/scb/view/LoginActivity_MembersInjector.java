/*
 * Dagger members injector for LoginActivity: create wraps a ViewModelProvider.Factory provider,
 * and injectMembers takes one factory from it and passes it to the static injectFactory. Other
 * code can also call injectFactory directly with a factory of its own.
 */
package com.syvovik.queqboard.scb.view;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills LoginActivity.factory, asking the provider once per injectMembers call.
 */
public final class LoginActivity_MembersInjector implements MembersInjector<LoginActivity> {
  private final Provider<ViewModelProvider.Factory> factoryProvider;

  public LoginActivity_MembersInjector(Provider<ViewModelProvider.Factory> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  public static MembersInjector<LoginActivity> create(
      Provider<ViewModelProvider.Factory> factoryProvider) {
    return new LoginActivity_MembersInjector(factoryProvider);
  }

  @Override
  public void injectMembers(LoginActivity instance) {
    injectFactory(instance, factoryProvider.get());
  }

  public static void injectFactory(LoginActivity instance, ViewModelProvider.Factory factory) {
    // Assigns the field directly, so the field must not be private; nothing here checks the
    // factory for null.
    instance.factory = factory;
  }
}
