/*
 * Builds the AlohaTabFactory and hands it to TabFactory.Companion. Each dependency comes from a
 * singleton holder or an ApplicationModule function. inject is the public entry and only delegates
 * to the private builder. The cookie worker and HTTPS router are wrapped in Lazy so their
 * singletons are created on the first get, not when the factory is built. isInitialized looks at
 * the holder field, so asking never creates the instance.
 */
package com.caltarex.browser.lite.bromium.internal;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.lite.di.ApplicationModuleKt;
import com.caltarex.browser.lite.domain.webview.RequestPrepareManager;
import com.caltarex.browser.lite.services.AlohaStringProviderSingleton;
import com.caltarex.browser.lite.settings.SettingsSingleton;
import com.caltarex.browser.lite.utils.HtmlUrlKt;
import com.caltarex.browser.lite.utils.picasso.TabsScreenshotManagerImplementation;
import com.caltarex.common.browser.cookies.CookieManagerWorker;
import com.caltarex.common.browser.cookies.CookieManagerWorkerSingleton;
import com.caltarex.common.managers.SecureStateManagerImplementationSingleton;
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton;
import com.caltarex.privacysetttings.service.HttpsRouter;
import com.caltarex.privacysetttings.service.HttpsRouterSingleton;
import com.caltarex.speeddial.screenshot.SpeedDialScreenshotManagerSingleton;
import com.ioc.Lazy;

@Keep
public final class TabFactoryCompanionInjector {
    private final void injectAlohaTabFactoryInFactory(@NonNull TabFactory.Companion companion) {
        // The arguments are positional and must follow the order of AlohaTabFactory's constructor.
        // RequestPrepareManager is built new here, while the other arguments are shared instances.
        companion.setFactory(new AlohaTabFactory(
                AlohaBrowserPreferencesSingleton.get(),
                new RequestPrepareManager(ApplicationModuleKt.browserVersion(), SettingsSingleton.get()),
                AlohaStringProviderSingleton.get(),
                ApplicationModuleKt.context(),
                SpeedDialScreenshotManagerSingleton.get(),
                TabsScreenshotManagerImplementation.INSTANCE,
                HtmlUrlKt.urlHelpers(),
                SecureStateManagerImplementationSingleton.get(),
                new Lazy<CookieManagerWorker>() {
                    @Override
                    public CookieManagerWorker get() {
                        // The first call creates the worker through its holder, and later calls
                        // return the same one.
                        return CookieManagerWorkerSingleton.get();
                    }

                    @Override
                    public boolean isInitialized() {
                        // This reads the static field directly, so calling it never creates the
                        // worker.
                        return CookieManagerWorkerSingleton.singleton != null;
                    }
                },
                new Lazy<HttpsRouter>() {
                    @Override
                    public HttpsRouter get() {
                        // Like the cookie worker, the router is created by its holder on the first
                        // call.
                        return HttpsRouterSingleton.get();
                    }

                    @Override
                    public boolean isInitialized() {
                        // A null check on the holder field, with no side effect.
                        return HttpsRouterSingleton.singleton != null;
                    }
                }
        ));
    }

    /**
     * Runs once, from the companion's init, so every tab comes from the same factory.
     */
    @Keep
    public final void inject(@NonNull TabFactory.Companion companion) {
        injectAlohaTabFactoryInFactory(companion);
    }
}
