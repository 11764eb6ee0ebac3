/*
 * Lazily creates and caches one bottom-ad session manager, whose pages-ad config provider is
 * derived from the application config provider. onCleared() drops the cached reference without
 * notifying the manager, so a later get() constructs a new one.
 */
package com.caltarex.ads.provider;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.di.ConfigModule;

@Keep
public final class BottomAdSessionManagerSingleton {
    @Keep
    @NonNull
    public static final BottomAdSessionManager get() {
        if (singleton != null) {
            return singleton;
        }

        BottomAdSessionManager manager = new BottomAdSessionManager(ConfigModule.providePagesAdConfigProvider(ConfigModule.provideApplicationConfigProvider()));
        singleton = manager;
        return manager;
    }

    @Keep
    public static final void onCleared() {
        singleton = null;
    }

    public static final BottomAdSessionManagerSingleton instance = new BottomAdSessionManagerSingleton();
    public static BottomAdSessionManager singleton;
}
