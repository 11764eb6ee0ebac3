/*
 * Lazily builds one CountriesListProvider from the application context and keeps it in a public
 * static field; later calls to get return that same object until onCleared empties the field,
 * after which the next get builds a new provider.
 */
package com.caltarex.common.service.country;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.lite.di.ApplicationModuleKt;

@Keep
public final class CountriesListProviderSingleton {
    public static final CountriesListProviderSingleton instance = new CountriesListProviderSingleton();

    public static CountriesListProvider singleton;

    @Keep
    @NonNull
    public static final CountriesListProvider get() {
        if (singleton != null) {
            return singleton;
        }
        singleton = new CountriesListProvider(ApplicationModuleKt.context());
        return singleton;
    }

    @Keep
    public static final void onCleared() {
        singleton = null;
    }
}
