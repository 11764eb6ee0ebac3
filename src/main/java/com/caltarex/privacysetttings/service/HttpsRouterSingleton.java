/*
 * Lazily builds and caches one HttpsRouter for the app. get() gathers the router's dependencies
 * from their own singleton getters: settings, the application context provider, URL helpers, build
 * info and the shared TrustedWebsitesManager. It then stores the router so later calls return the
 * same object. onCleared lets the router release its own state and empties the cache, so the next
 * get() builds a fresh router.
 */
package com.caltarex.privacysetttings.service;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.lite.di.BrowserUiModuleKt;
import com.caltarex.browser.lite.settings.Settings;
import com.caltarex.browser.lite.settings.SettingsSingleton;
import com.caltarex.browser.lite.utils.HtmlUrlKt;
import com.caltarex.common.utils.URLHelpers;
import com.caltarex.di.ApplicationContextProvider;
import com.caltarex.di.ApplicationContextProviderSingleton;
import com.caltarex.di.BuildConfigInfoProvider;

@Keep
public final class HttpsRouterSingleton {
  public static final HttpsRouterSingleton instance = new HttpsRouterSingleton();

  public static HttpsRouter singleton;

  @NonNull
  @Keep
  public static final HttpsRouter get() {
    final HttpsRouter singleton = HttpsRouterSingleton.singleton;
    if (singleton != null) {
      return singleton;
    }
    final Settings settings = SettingsSingleton.get();
    final ApplicationContextProvider appContextProvider = ApplicationContextProviderSingleton.get();
    final URLHelpers urlHelpers = HtmlUrlKt.urlHelpers();
    final BuildConfigInfoProvider buildConfigInfoProvider = BrowserUiModuleKt.provideBuildConfigInfoProvider();
    // The router holds this manager instance, so clearing the manager's cache later does not
    // replace the one an existing router uses.
    final TrustedWebsitesManager trustedWebsitesManager = TrustedWebsitesManagerSingleton.get();
    HttpsRouterSingleton.singleton = new HttpsRouter(settings, appContextProvider,
            urlHelpers,
            buildConfigInfoProvider, trustedWebsitesManager);

    return HttpsRouterSingleton.singleton;
  }

  @Keep
  public static final void onCleared() {
    // Expects get() to have built the router; its own cleanup runs before the reference is
    // dropped.
    singleton.onCleared();
    singleton = null;
  }
}
