/*
 * Lazily builds the ApplicationContextProvider from the application module on the first get call
 * and caches it in a static field; onCleared empties the cache so the following get builds a new
 * one.
 */
package com.caltarex.di;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.lite.di.ApplicationModuleKt;

/**
 * Singleton class for holding unique instance of ApplicationContextProvider
 */
@Keep
public final class ApplicationContextProviderSingleton {

    public static ApplicationContextProvider singleton;

    public final static ApplicationContextProviderSingleton instance = new ApplicationContextProviderSingleton();

    @Keep
    @NonNull
    public static ApplicationContextProvider get() {
        if (singleton != null) return singleton;
        singleton = ApplicationModuleKt.provideApplicationContextProvider();
        return singleton;
    }

    @Keep
    public static void onCleared() {
        singleton = null;
    }
}
