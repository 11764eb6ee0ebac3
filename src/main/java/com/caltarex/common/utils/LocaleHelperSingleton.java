/*
 * Lazily assembles one LocaleHelper from three parts: language preferences over the shared
 * Preferences, the string provider and the build-config info provider. The helper is kept in a
 * static field until onCleared empties it.
 */
package com.caltarex.common.utils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.lite.di.BrowserUiModuleKt;
import com.caltarex.browser.lite.services.AlohaStringProviderSingleton;
import com.caltarex.common.preferences.LanguagePreferencesImpl;

@Keep
public final class LocaleHelperSingleton {
    public static final LocaleHelperSingleton instance = new LocaleHelperSingleton();

    public static LocaleHelper singleton;

    @Keep
    @NonNull
    public static final LocaleHelper get() {
        if (singleton != null) {
            return singleton;
        }
        // LanguagePreferencesImpl wraps PreferencesSingleton.get(), so the first call here also
        // creates the shared Preferences if none exists yet.
        singleton = new LocaleHelper(new LanguagePreferencesImpl(PreferencesSingleton.get()),
                AlohaStringProviderSingleton.get(), BrowserUiModuleKt.provideBuildConfigInfoProvider());
        return singleton;
    }

    @Keep
    public static final void onCleared() {
        singleton = null;
    }
}
