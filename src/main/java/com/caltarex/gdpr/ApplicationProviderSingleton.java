/*
 * Lazily obtains the ApplicationProvider from the utilities module and caches it in a static field
 * until onCleared empties it.
 */
package com.caltarex.gdpr;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.lite.di.UtilsModuleKt;

/**
 * Singleton class for holding unique instance of ApplicationProvider
 */
@Keep
public final class ApplicationProviderSingleton {

    public static ApplicationProvider singleton;

    public final static ApplicationProviderSingleton instance = new ApplicationProviderSingleton();

    @Keep
    @NonNull
    public static ApplicationProvider get() {
        if (singleton != null) return singleton;
        singleton = UtilsModuleKt.provideApplicationProvider();
        return singleton;
    }

    @Keep
    public static void onCleared() {
        // Resets only this field; the GDPR helper and configurator singletons built from it are
        // not reset with it.
        singleton = null;
    }
}
