/*
 * Holds one lazily made SettingsViewPrefsImpl over the Preferences from PreferencesSingleton. get
 * builds it on first use and returns the same object after that. onCleared drops it, so the next
 * get builds a new one.
 */
package com.caltarex.browser.lite.presentation.settings;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.common.utils.PreferencesSingleton;

@Keep
public final class SettingsViewPrefsImplSingleton {
    public static final SettingsViewPrefsImplSingleton instance = new SettingsViewPrefsImplSingleton();

    public static SettingsViewPrefsImpl singleton;

    @Keep
    @NonNull
    public static final SettingsViewPrefsImpl get() {
        if (singleton != null) {
            return singleton;
        }
        singleton = new SettingsViewPrefsImpl(PreferencesSingleton.get());
        return singleton;
    }

    @Keep
    public static final void onCleared() {
        singleton = null;
    }
}
