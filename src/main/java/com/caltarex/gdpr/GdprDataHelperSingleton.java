/*
 * Lazily assembles one GdprDataHelper from the shared application provider, preferences, crash
 * logger and UX improvement configurator, a GDPR service built over the shared Retrofit, and a
 * consent manager, then caches it until onCleared.
 */
package com.caltarex.gdpr;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.MoPubConsentManager;
import com.caltarex.browser.lite.di.ServiceModule;
import com.caltarex.browser.lite.di.UtilsModuleKt;
import com.caltarex.common.loggers.CrashlyticsLoggerSingleton;
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton;

import retrofit2.RetrofitSingleton;

/**
 * Singleton class for holding unique instance of GdprDataHelper
 */
@Keep
public final class GdprDataHelperSingleton {

    public static GdprDataHelper singleton;

    public final static GdprDataHelperSingleton instance = new GdprDataHelperSingleton();

    @Keep
    @NonNull
    public static GdprDataHelper get() {
        if (singleton != null) return singleton;
        // The configurator is itself built from ApplicationProviderSingleton, so while both caches
        // hold, the helper and its configurator receive the same ApplicationProvider; the consent
        // manager is new each time this branch runs.
        singleton = UtilsModuleKt.provideGdprDataHelper(
                ApplicationProviderSingleton.get(),
                AlohaBrowserPreferencesSingleton.get(),
                ServiceModule.getGdprService(RetrofitSingleton.get()),
                CrashlyticsLoggerSingleton.get(),
                UxImprovementProgramConfiguratorSingleton.get(),
                new MoPubConsentManager()
        );
        return singleton;
    }

    @Keep
    public static void onCleared() {
        singleton = null;
    }
}
