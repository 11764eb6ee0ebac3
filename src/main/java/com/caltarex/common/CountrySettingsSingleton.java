/*
 * Lazily builds one shared CountrySettings from the browser preferences holder and the application
 * context, and keeps it in a public static field. get returns the cached object once it exists.
 * onCleared empties the field, so the next get builds a new one.
 */
package com.caltarex.common;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.caltarex.browser.lite.di.ApplicationModuleKt;
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton;

@Keep
public final class CountrySettingsSingleton {
    public static final CountrySettingsSingleton instance = new CountrySettingsSingleton();

    @Nullable public static CountrySettings singleton;

    @Keep
    @NonNull
    public static final CountrySettings get() {
        if (singleton != null) {
            return singleton;
        }

        // Calling AlohaBrowserPreferencesSingleton.get() here also creates that holder's
        // preferences object if it has not been built yet.
        singleton = new CountrySettings(
                AlohaBrowserPreferencesSingleton.get(),
                ApplicationModuleKt.context()
        );

        return singleton;
    }

    @Keep
    public static final void onCleared() {
        singleton = null;
    }
}
