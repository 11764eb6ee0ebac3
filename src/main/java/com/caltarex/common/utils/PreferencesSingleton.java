/*
 * Lazily wraps the shared preferences provider in one Preferences object. Unlike the other
 * holders, clearing first lets that object run its own onCleared before the reference is dropped.
 */
package com.caltarex.common.utils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.common.SharedPreferencesProviderImplSingleton;

@Keep
public final class PreferencesSingleton {
    public static final PreferencesSingleton instance = new PreferencesSingleton();

    public static Preferences singleton;

    @Keep
    @NonNull
    public static final Preferences get() {
        if (singleton != null) {
            return singleton;
        }
        singleton = new Preferences(SharedPreferencesProviderImplSingleton.get());
        return singleton;
    }

    @Keep
    public static final void onCleared() {
        // The null check covers onCleared being called before any get, or twice in a row.
        if (singleton != null) {
            singleton.onCleared();
        }
        singleton = null;
    }
}
