/*
 * Lazily obtains the NetworkStatusObservableProvider from the news module on the first get call
 * and keeps it in a static field until onCleared empties it.
 */
package com.caltarex.di;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.lite.di.NewsModuleKt;

/**
 * Singleton class for holding unique instance of NetworkStatusObservableProvider
 */
@Keep
public final class NetworkStatusObservableProviderSingleton {

    public static NetworkStatusObservableProvider singleton;

    public final static NetworkStatusObservableProviderSingleton instance = new NetworkStatusObservableProviderSingleton();

    @Keep
    @NonNull
    public static NetworkStatusObservableProvider get() {
        // Once cached, later calls return the same object without going back to the news module.
        if (singleton != null) return singleton;
        singleton = NewsModuleKt.getNetworkStatusObservableProvider();
        return singleton;
    }

    @Keep
    public static void onCleared() {
        singleton = null;
    }
}
