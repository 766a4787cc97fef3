/*
 * Builds the app's object graph from hand-wired providers. Builder takes a Context, the private
 * constructor runs initialize, and inject(MainApplication) gives the application a
 * DispatchingAndroidInjector keyed by activity class. When LoginActivity, BoardDepartment2Activity
 * or BoardPharmacyActivity is injected through it, the matching factory creates a per-activity
 * component. The login component gives LoginActivity the shared ViewModelFactory. That factory
 * finds ViewModel providers by class in a one-entry map, whose LoginViewModel provider draws on a
 * memoized login-service map from ResourceModule.
 */
package com.syvovik.queqboard.scb.di;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import com.syvovik.queqboard.scb.view.BoardDepartment2Activity;
import com.syvovik.queqboard.scb.view.BoardPharmacyActivity;
import com.syvovik.queqboard.scb.view.LoginActivity;
import com.syvovik.queqboard.scb.view.LoginActivity_MembersInjector;
import com.syvovik.queqboard.scb.view.MainApplication;
import com.syvovik.queqboard.scb.view.MainApplication_MembersInjector;
import com.syvovik.queqboard.scb.viewmodel.LoginViewModel;
import com.syvovik.queqboard.scb.viewmodel.LoginViewModel_Factory;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.MapBuilder;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Wrapped in DoubleCheck in initialize, so every LoginActivity injected from this component
   * receives the same ViewModelFactory instance.
   */
  private Provider<ViewModelFactory> viewModelFactoryProvider;

  private Provider<LoginViewModel> loginViewModelProvider;

  /**
   * One-entry map from ViewModel class to provider, handed to ViewModelFactory; the LoginViewModel
   * provider inside it is not wrapped in DoubleCheck here.
   */
  private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

  /**
   * Memoized, so ResourceModule.provideLoginService runs at most once per component and every
   * LoginViewModel built here is given the same map.
   */
  private Provider<HashMap<String, LoginViewModel.LoginService>> provideLoginServiceProvider;

  /**
   * These three providers return a new factory on each get(); they are the values the dispatching
   * injector looks up by activity class.
   */
  private Provider<LoginActivityComponent.Factory> loginActivityComponentFactoryProvider;

  private Provider<BoardDepartment2ActivityComponent.Factory> boardDepartment2ActivityComponentFactoryProvider;

  private Provider<BoardPharmacyActivityComponent.Factory> boardPharmacyActivityComponentFactoryProvider;

  private DaggerAppComponent(ResourceModule resourceModuleParam, Context contextParam) {
    initialize(resourceModuleParam, contextParam);
  }

  public static AppComponent.Builder builder() {
    return new DaggerAppComponent.Builder();
  }

  /**
   * Rebuilt on each call with an expected size of 3, keyed by activity class. The raw Provider
   * casts are needed because Java generics are invariant: a Provider of a specific component
   * factory type is not a Provider<AndroidInjector.Factory<?>>.
   */
  private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> getMapOfClassOfAndProviderOfAndroidInjectorFactoryOf(
      ) {
    return MapBuilder.<Class<?>, Provider<AndroidInjector.Factory<?>>>newMapBuilder(3).put(LoginActivity.class, (Provider) loginActivityComponentFactoryProvider).put(BoardDepartment2Activity.class, (Provider) boardDepartment2ActivityComponentFactoryProvider).put(BoardPharmacyActivity.class, (Provider) boardPharmacyActivityComponentFactoryProvider).build();
  }

  private DispatchingAndroidInjector<Object> getDispatchingAndroidInjectorOfObject() {
    // The second argument is the string-keyed map, passed empty, so lookups go by class alone and
    // only the three classes above resolve to a factory.
    return DispatchingAndroidInjector_Factory
        .newInstance(getMapOfClassOfAndProviderOfAndroidInjectorFactoryOf(), Collections.<String, Provider<AndroidInjector.Factory<?>>>emptyMap());
  }

  @SuppressWarnings("unchecked")
  private void initialize(final ResourceModule resourceModuleParam, final Context contextParam) {
    // The activity-factory providers read no fields, so their place in this method does not
    // matter.
    this.loginActivityComponentFactoryProvider = new Provider<LoginActivityComponent.Factory>() {
      @Override
      public LoginActivityComponent.Factory get() {
        return new LoginActivityComponentFactory();
      }
    };
    this.boardDepartment2ActivityComponentFactoryProvider = new Provider<BoardDepartment2ActivityComponent.Factory>() {
      @Override
      public BoardDepartment2ActivityComponent.Factory get() {
        return new BoardDepartment2ActivityComponentFactory();
      }
    };
    this.boardPharmacyActivityComponentFactoryProvider = new Provider<BoardPharmacyActivityComponent.Factory>() {
      @Override
      public BoardPharmacyActivityComponent.Factory get() {
        return new BoardPharmacyActivityComponentFactory();
      }
    };
    // Order matters from here on: each create() captures the provider field's value at the time of
    // the call. The login-service provider must exist before the LoginViewModel factory, that
    // before the map, and the map before the ViewModelFactory; reordering would capture null.
    this.provideLoginServiceProvider = DoubleCheck.provider(ResourceModule_ProvideLoginServiceFactory.create(resourceModuleParam));
    this.loginViewModelProvider = LoginViewModel_Factory.create(provideLoginServiceProvider);
    this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(LoginViewModel.class, ((Provider) loginViewModelProvider)).build();
    this.viewModelFactoryProvider = DoubleCheck.provider(ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider));
  }

  @Override
  public void inject(MainApplication application) {
    injectMainApplication(application);
  }

  private MainApplication injectMainApplication(MainApplication instance) {
    // A new injector and a new class map are built on every call rather than cached.
    MainApplication_MembersInjector.injectAndroidInjector(instance, getDispatchingAndroidInjectorOfObject());
    return instance;
  }

  private final class LoginActivityComponentFactory implements LoginActivityComponent.Factory {
    @Override
    public LoginActivityComponent create(LoginActivity instance) {
      // Rejects a null activity with a NullPointerException before any component is created; the
      // two factories below follow the same rule.
      Preconditions.checkNotNull(instance);
      return new LoginActivityComponentImpl(instance);
    }
  }

  private final class BoardDepartment2ActivityComponentFactory implements BoardDepartment2ActivityComponent.Factory {
    @Override
    public BoardDepartment2ActivityComponent create(BoardDepartment2Activity instance) {
      Preconditions.checkNotNull(instance);
      return new BoardDepartment2ActivityComponentImpl(instance);
    }
  }

  private final class BoardPharmacyActivityComponentFactory implements BoardPharmacyActivityComponent.Factory {
    @Override
    public BoardPharmacyActivityComponent create(BoardPharmacyActivity instance) {
      Preconditions.checkNotNull(instance);
      return new BoardPharmacyActivityComponentImpl(instance);
    }
  }

  private final class LoginActivityComponentImpl implements LoginActivityComponent {
    private LoginActivityComponentImpl(LoginActivity loginActivity) {}


    @Override
    public void inject(LoginActivity loginActivity) {
      injectLoginActivity(loginActivity);
    }

    private LoginActivity injectLoginActivity(LoginActivity instance) {
      // Calls get() on the memoized provider, so every LoginActivity gets the one ViewModelFactory
      // created on first use.
      LoginActivity_MembersInjector.injectFactory(instance, viewModelFactoryProvider.get());
      return instance;
    }
  }

  private final class BoardDepartment2ActivityComponentImpl implements BoardDepartment2ActivityComponent {
    private BoardDepartment2ActivityComponentImpl(BoardDepartment2Activity boardDepartment2Activity) {}


    @Override
    public void inject(BoardDepartment2Activity boardDepartment2Activity) {
    }
  }

  private final class BoardPharmacyActivityComponentImpl implements BoardPharmacyActivityComponent {
    private BoardPharmacyActivityComponentImpl(BoardPharmacyActivity boardPharmacyActivity) {}


    @Override
    public void inject(BoardPharmacyActivity boardPharmacyActivity) {
    }
  }

  /**
   * Collects the Context that AppComponent requires; build() is the only way to reach the private
   * DaggerAppComponent constructor.
   */
  private static final class Builder implements AppComponent.Builder {
    private Context context;

    @Override
    public DaggerAppComponent.Builder context(Context context) {
      // Fails at once with a NullPointerException on a null context rather than waiting for
      // build().
      this.context = Preconditions.checkNotNull(context);
      return this;
    }

    @Override
    public AppComponent build() {
      // Throws IllegalStateException if context() was never called.
      Preconditions.checkBuilderRequirement(context, Context.class);
      // Each build() makes its own ResourceModule, so separate components never share the memoized
      // login-service map.
      return new DaggerAppComponent(new ResourceModule(), context);
    }
  }
}
