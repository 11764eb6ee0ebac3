/*
 * Creates one SpeedDialThemeProvider on the first get, using the app's string provider, and keeps
 * it in a static field. onCleared drops it, and the next get builds a fresh one.
 */
package com.caltarex.browser.lite.data.speed_dial_theme;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.caltarex.browser.lite.services.AlohaStringProviderSingleton;

@Keep
public final class SpeedDialThemeProviderSingleton {
    public static final SpeedDialThemeProviderSingleton instance = new SpeedDialThemeProviderSingleton();

    @Nullable public static SpeedDialThemeProvider singleton;

    @Keep
    @NonNull
    public static final SpeedDialThemeProvider get() {
        if (singleton != null) {
            return singleton;
        }

        singleton = new SpeedDialThemeProvider(AlohaStringProviderSingleton.get());

        return singleton;
    }

    @Keep
    public static final void onCleared() {
        // Code that already holds the old provider keeps using it.
        singleton = null;
    }
}
