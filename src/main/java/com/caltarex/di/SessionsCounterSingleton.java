/*
 * Lazily assembles one SessionsCounter and caches it in a static field, and onCleared empties the
 * field so the next get rebuilds it. The counter is given the shared preferences and Amplitude
 * user-properties updater, plus a config loader built on the spot from other singletons and module
 * factories.
 */
package com.caltarex.di;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.lite.di.ApplicationModuleKt;
import com.caltarex.browser.lite.di.BrowserUiModuleKt;
import com.caltarex.browser.lite.di.ServiceModule;
import com.caltarex.browser.lite.di.SuggestionModuleKt;
import com.caltarex.browser.lite.di.UtilsModuleKt;
import com.caltarex.browser.lite.domain.amplitude.AmplitudeUserPropertiesUpdaterImplSingleton;
import com.caltarex.browser.lite.settings.CountrySettingsKt;
import com.caltarex.browser.lite.settings.SettingsSingleton;
import com.caltarex.common.CountrySettingsSingleton;
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton;
import com.caltarex.common.utils.BaseFsUtilsSingleton;
import com.google.gson.GsonSingleton;

import retrofit2.RetrofitSingleton;

/**
 * Singleton class for holding unique instance of SessionsCounter
 */
@Keep
public final class SessionsCounterSingleton {

    public static SessionsCounter singleton;

    public final static SessionsCounterSingleton instance = new SessionsCounterSingleton();

    @Keep
    @NonNull
    public static SessionsCounter get() {
        if (singleton != null) return singleton;
        // Only the counter is cached: the config loader, its config service and the provider
        // objects passed to it are created anew each time this branch runs, while anything fetched
        // through another singleton's get is the same instance other callers of that get receive.
        singleton = UtilsModuleKt.provideSessionsCounter(
                AlohaBrowserPreferencesSingleton.get(),
                AmplitudeUserPropertiesUpdaterImplSingleton.get(),
                ConfigModule.provideConfigLoader(
                        CountrySettingsKt.countrySettingsProvider(CountrySettingsSingleton.get()),
                        GsonSingleton.get(),
                        ApplicationModuleKt.context(),
                        ServiceModule.configService(RetrofitSingleton.get()),
                        BrowserUiModuleKt.provideBuildConfigInfoProvider(),
                        BaseFsUtilsSingleton.get(),
                        SuggestionModuleKt.setDefaultSearchEngine(
                                AlohaBrowserPreferencesSingleton.get(),
                                SettingsSingleton.get()
                        )
                )
        );
        return singleton;
    }

    @Keep
    public static void onCleared() {
        // Clears only this cache; the singletons it was built from keep their own instances.
        singleton = null;
    }
}
