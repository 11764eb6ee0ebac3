/*
 * Keeps one lazily built integration object in a static field. get creates it on first use, or
 * after onCleared nulls the field, and returns that same object until then.
 */
package com.caltarex.browser.lite.integrations;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public final class AppsFlyerIntegrationSingleton {
    public static final AppsFlyerIntegrationSingleton instance;
    public static AppsFlyerIntegration singleton;

    static {
        instance = new AppsFlyerIntegrationSingleton();
    }

    @Keep
    public static final void onCleared() {

        singleton = null;
    }

    @Keep
    @NonNull
    public static final AppsFlyerIntegration get() {
        if (singleton != null) {
            return singleton;
        } else {
            singleton = new AppsFlyerIntegration();
            return singleton;
        }
    }
}
