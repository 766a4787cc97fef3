/*
 * Fills a MainApplication's androidInjector field. injectMembers takes a value from the provider
 * on each call and passes it to the static injectAndroidInjector, which assigns the field
 * directly.
 */
package com.syvovik.queqboard.scb.view;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class MainApplication_MembersInjector implements MembersInjector<MainApplication> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  public MainApplication_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
  }

  public static MembersInjector<MainApplication> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider) {
    return new MainApplication_MembersInjector(androidInjectorProvider);
  }

  @Override
  public void injectMembers(MainApplication instance) {
    injectAndroidInjector(instance, androidInjectorProvider.get());
  }

  public static void injectAndroidInjector(
      MainApplication instance, DispatchingAndroidInjector<Object> androidInjector) {
    // The field is written directly rather than through a setter, so it must be accessible from
    // this package.
    instance.androidInjector = androidInjector;
  }
}
