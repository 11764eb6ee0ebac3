/*
 * Fills the three dependency fields of AvailableUpdateActivity, with inject calling one private
 * method per field and each method taking its value from app-wide singletons. The string provider
 * and update manager are the shared instances. The MainActivityStarter is created anew on every
 * inject, from settings, preferences and the same update manager singleton the activity gets. The
 * three steps only read singletons and write fields, so their order does not change the result.
 */
package com.caltarex.browser.lite.presentation.update;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.lite.presentation.launcher.MainActivityStarter;
import com.caltarex.browser.lite.services.AlohaStringProvider;
import com.caltarex.browser.lite.services.AlohaStringProviderSingleton;
import com.caltarex.browser.lite.settings.Settings;
import com.caltarex.browser.lite.settings.SettingsSingleton;
import com.caltarex.common.managers.update.UpdateManager;
import com.caltarex.common.managers.update.UpdateManagerSingleton;
import com.caltarex.common.preferences.AlohaBrowserPreferences;
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton;

@Keep
public final class AvailableUpdateActivityInjector {
    private final void injectStringProviderInStringProvider(@NonNull AvailableUpdateActivity availableUpdateActivity) {
        AlohaStringProvider alohaStringProvider = AlohaStringProviderSingleton.get();
        availableUpdateActivity.stringProvider = alohaStringProvider;
    }

    private final void injectUpdateManagerInUpdateManager(@NonNull AvailableUpdateActivity availableUpdateActivity) {
        UpdateManager updateManager = UpdateManagerSingleton.get();
        availableUpdateActivity.updateManager = updateManager;
    }

    private final void injectMainActivityStarterInMainActivityStarter(@NonNull AvailableUpdateActivity availableUpdateActivity) {
        Settings settings = SettingsSingleton.get();
        AlohaBrowserPreferences alohaBrowserPreferences = AlohaBrowserPreferencesSingleton.get();
        UpdateManager updateManager = UpdateManagerSingleton.get();
        MainActivityStarter mainActivityStarter = new MainActivityStarter(settings, alohaBrowserPreferences, updateManager);
        availableUpdateActivity.mainActivityStarter = mainActivityStarter;
    }

    /**
     * Must run before the activity reads any of the three fields, since they stay unset until it
     * does.
     */
    @Keep
    public final void inject(@NonNull AvailableUpdateActivity availableUpdateActivity) {
        injectStringProviderInStringProvider(availableUpdateActivity);
        injectUpdateManagerInUpdateManager(availableUpdateActivity);
        injectMainActivityStarterInMainActivityStarter(availableUpdateActivity);
    }
}
