/*
 * Sets the three @Inject fields of SettingsFragment directly, so they must stay non-private.
 * inject writes AlohaBrowserPreferences from its singleton holder, then a new SettingsEventLogger
 * and a new NoAdsPurchaseScreenLogger, both wrapping the AmplitudeLogger from
 * AmplitudeLoggerSingleton.get(). Each call builds new loggers, while the preferences come from
 * the same holder every time.
 */
package com.caltarex.browser.lite.presentation.settings;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton;
import com.caltarex.loggers.AmplitudeLoggerSingleton;
import com.caltarex.loggers.implmentation.NoAdsPurchaseScreenLogger;
import com.caltarex.loggers.implmentation.SettingsEventLogger;

@Keep
public final class SettingsFragmentInjector {
    private final void injectAlohaBrowserPreferencesInPreferences(@NonNull SettingsFragment settingsFragment) {
        settingsFragment.preferences = AlohaBrowserPreferencesSingleton.get();
    }

    private final void injectSettingsEventLoggerInSettingsEventLogger(@NonNull SettingsFragment settingsFragment) {
        settingsFragment.settingsEventLogger = new SettingsEventLogger(AmplitudeLoggerSingleton.get());
    }

    private final void injectNoAdsPurchaseScreenLoggerInNoAdsPurchaseScreenLogger(@NonNull SettingsFragment settingsFragment) {
        settingsFragment.noAdsPurchaseScreenLogger = new NoAdsPurchaseScreenLogger(AmplitudeLoggerSingleton.get());
    }

    @Keep
    public final void inject(@NonNull SettingsFragment settingsFragment) {
        injectAlohaBrowserPreferencesInPreferences(settingsFragment);
        injectSettingsEventLoggerInSettingsEventLogger(settingsFragment);
        injectNoAdsPurchaseScreenLoggerInNoAdsPurchaseScreenLogger(settingsFragment);
    }
}
