/*
 * Caches one SecureStateManagerImplementation, created with its no-argument constructor the first
 * time get finds the static field null. onCleared sets the field back to null, and the next get
 * creates a new manager.
 */
package com.caltarex.common.managers;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@Keep
public final class SecureStateManagerImplementationSingleton {
    public static final SecureStateManagerImplementationSingleton instance = new SecureStateManagerImplementationSingleton();

    @Nullable public static SecureStateManagerImplementation singleton;

    @Keep
    @NonNull
    public static final SecureStateManagerImplementation get() {
        if (singleton != null) {
            return singleton;
        }

        singleton = new SecureStateManagerImplementation(
        );

        return singleton;
    }

    @Keep
    public static final void onCleared() {
        singleton = null;
    }
}
