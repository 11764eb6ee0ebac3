/*
 * Populates the dependency fields of a TabsFragment: inject runs seven setters in turn, and each
 * writes one field from a singleton accessor or from a new wrapper around one. Both
 * privacySettings and incognitoModeSettings are filled from SettingsSingleton, so one Settings
 * object serves as both kinds of settings.
 */
package com.caltarex.browser.lite.tabs;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.lite.presentation.tabs.TabsManagerSingleton;
import com.caltarex.browser.lite.settings.SettingsSingleton;
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton;
import com.caltarex.loggers.AmplitudeLoggerSingleton;
import com.caltarex.loggers.implementation.TabsManagerEventLogger;
import com.caltarex.secureview.SecureViewFactorySingleton;
import com.caltarex.speeddial.SpeedDialEventsLogger;

@Keep
public final class TabsFragmentInjector {
    private final void injectAlohaBrowserPreferencesInPreferences(@NonNull TabsFragment tabsFragment) {
        tabsFragment.preferences = AlohaBrowserPreferencesSingleton.get();
    }

    private final void injectIncognitoModeSettingsInIncognitoModeSettings(@NonNull TabsFragment tabsFragment) {
        tabsFragment.incognitoModeSettings = SettingsSingleton.get();
    }

    private final void injectPrivacySettingsInPrivacySettings(@NonNull TabsFragment tabsFragment) {
        tabsFragment.privacySettings = SettingsSingleton.get();
    }

    private final void injectSecureViewFactoryInSecureViewFactory(@NonNull TabsFragment tabsFragment) {
        tabsFragment.secureViewFactory = SecureViewFactorySingleton.get();
    }

    private final void injectSpeedDialEventsLoggerInSpeedDialEventsLogger(@NonNull TabsFragment tabsFragment) {
        // Each inject creates new SpeedDialEventsLogger and TabsManagerEventLogger instances, both
        // wrapping the object that AmplitudeLoggerSingleton.get() returns.
        tabsFragment.speedDialEventsLogger = new SpeedDialEventsLogger(AmplitudeLoggerSingleton.get());
    }

    private final void injectTabsManagerEventLoggerInTabsManagerEventLogger(@NonNull TabsFragment tabsFragment) {
        tabsFragment.tabsManagerEventLogger = new TabsManagerEventLogger(AmplitudeLoggerSingleton.get());
    }

    private final void injectTabsManagerInTabsManager(@NonNull TabsFragment tabsFragment) {
        tabsFragment.tabsManager = TabsManagerSingleton.get();
    }

    @Keep
    public final void inject(@NonNull TabsFragment tabsFragment) {
        // Every setter writes a different field, so the order of these calls does not change which
        // values end up in the fragment.
        injectAlohaBrowserPreferencesInPreferences(tabsFragment);
        // The first SettingsSingleton.get() here may construct Settings, and the next call returns
        // that cached object, so both fields share one instance unless onCleared runs in between.
        injectPrivacySettingsInPrivacySettings(tabsFragment);
        injectIncognitoModeSettingsInIncognitoModeSettings(tabsFragment);
        injectSecureViewFactoryInSecureViewFactory(tabsFragment);
        injectSpeedDialEventsLoggerInSpeedDialEventsLogger(tabsFragment);
        injectTabsManagerEventLoggerInTabsManagerEventLogger(tabsFragment);
        injectTabsManagerInTabsManager(tabsFragment);
    }
}
