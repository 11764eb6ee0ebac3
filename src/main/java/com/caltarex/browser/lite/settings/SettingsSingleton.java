/*
 * Holds one lazily created Settings object in a static field. On its first call, get builds it
 * from preferences, brightness, speed-dial theme, incognito, search-engine, country and
 * fingerprint dependencies, and later calls return the cached object; onCleared drops it.
 */
package com.caltarex.browser.lite.settings;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.lite.data.speed_dial_theme.SpeedDialThemeProviderSingleton;
import com.caltarex.browser.lite.di.ApplicationModuleKt;
import com.caltarex.browser.lite.di.SuggestionModuleKt;
import com.caltarex.common.CountrySettingsSingleton;
import com.caltarex.common.loggers.CrashlyticsLoggerSingleton;
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton;
import com.caltarex.common.settings.incognito.IncognitoModeManager;
import com.caltarex.common.settings.uimode.BrightnessManagerSingleton;
import com.caltarex.common.utils.LocaleHelperSingleton;
import com.caltarex.di.ConfigModule;
import com.caltarex.fingerprint.Fingerprint;

@Keep
public final class SettingsSingleton {
    public static final SettingsSingleton instance;
    public static Settings singleton;

    static {
        SettingsSingleton settingsSingleton = new SettingsSingleton();
        instance = settingsSingleton;
    }

    @Keep
    @NonNull
    public static final Settings get() {
        // Construction runs only while singleton is null, so every get between two onCleared calls
        // returns the same object.
        if (singleton == null) {
            singleton = new Settings(AlohaBrowserPreferencesSingleton.get(), BrightnessManagerSingleton.get(), SpeedDialThemeProviderSingleton.get(), new IncognitoModeManager(), SuggestionModuleKt.searchEngineService(ConfigModule.languageProvider(LocaleHelperSingleton.get()), ApplicationModuleKt.browserVersion()), CountrySettingsSingleton.get(), new Fingerprint(CrashlyticsLoggerSingleton.get(), ApplicationModuleKt.context()));
        }
        return singleton;
    }

    @Keep
    public static final void onCleared() {
        // After this, the next get builds a brand-new Settings and fetches its dependencies again,
        // while callers still holding the old object keep using it.
        singleton = null;
    }
}
