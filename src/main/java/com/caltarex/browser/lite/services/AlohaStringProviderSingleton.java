/*
 * Lazily creates one AlohaStringProvider over the application context and returns it on each get;
 * after onCleared, the next get builds a new one over the context in force then.
 */
package com.caltarex.browser.lite.services;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.lite.di.ApplicationModuleKt;

@Keep
public final class AlohaStringProviderSingleton {
    public static final AlohaStringProviderSingleton instance = new AlohaStringProviderSingleton();

    public static AlohaStringProvider singleton;

    @Keep
    @NonNull
    public static final AlohaStringProvider get() {
        if (singleton != null) {
            return singleton;
        }
        singleton = new AlohaStringProvider(ApplicationModuleKt.context());
        return singleton;
    }

    @Keep
    public static final void onCleared() {
        singleton = null;
    }
}
