/*
 * Caches one SharedPreferencesProviderImpl in a static field, built on first use from the
 * application context provider. onCleared resets the field, and the next get builds a fresh
 * instance.
 */
package com.caltarex.common;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.caltarex.di.ApplicationContextProviderSingleton;

@Keep
public final class SharedPreferencesProviderImplSingleton {
    public static final SharedPreferencesProviderImplSingleton instance = new SharedPreferencesProviderImplSingleton();

    @Nullable public static SharedPreferencesProviderImpl singleton;

    @Keep
    @NonNull
    public static final SharedPreferencesProviderImpl get() {
        if (singleton != null) {
            return singleton;
        }

        // ApplicationContextProviderSingleton.get() runs before the constructor, so that holder
        // fills its own cache first if it is empty.
        singleton = new SharedPreferencesProviderImpl(
                ApplicationContextProviderSingleton.get()
        );

        return singleton;
    }

    @Keep
    public static final void onCleared() {
        singleton = null;
    }
}
