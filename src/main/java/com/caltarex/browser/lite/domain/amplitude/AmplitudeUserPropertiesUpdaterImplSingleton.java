/*
 * Builds one AmplitudeUserPropertiesUpdaterImpl on first use from other singletons and module
 * providers, then caches it in a static field. get returns the cached object until onCleared drops
 * it. After that, the next get builds a new one from whatever those singletons return at that
 * time.
 */
package com.caltarex.browser.lite.domain.amplitude;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.lite.di.BrowserUiModuleKt;
import com.caltarex.browser.lite.di.DbModuleKt;
import com.caltarex.browser.lite.domain.db.RoomDataSourceSingleton;
import com.caltarex.browser.lite.presentation.tabs.TabsManagerSingleton;
import com.caltarex.browser.lite.settings.SettingsSingleton;
import com.caltarex.common.CountrySettingsSingleton;
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton;
import com.caltarex.common.utils.LocaleHelperSingleton;
import com.caltarex.di.ConfigModule;
import com.caltarex.vpncore.util.preferences.VpnPreferencesSingleton;
import com.google.gson.GsonSingleton;

/**
 * Singleton class for holding unique instance of AmplitudeUserPropertiesUpdaterImpl
 */
@Keep
public final class AmplitudeUserPropertiesUpdaterImplSingleton {

    /**
     * Null until the first get, and again after onCleared.
     */
    public static AmplitudeUserPropertiesUpdaterImpl singleton;

    /**
     * Holds no state; the cached updater lives only in the static field.
     */
    public final static AmplitudeUserPropertiesUpdaterImplSingleton instance = new AmplitudeUserPropertiesUpdaterImplSingleton();

    @Keep
    @NonNull
    public static AmplitudeUserPropertiesUpdaterImpl get() {
        if (singleton != null) return singleton;
        // SettingsSingleton.get() is passed twice, so one settings object fills both of those
        // parameters. The categories repository is made over the shared database each time the
        // updater is built.
        singleton = new AmplitudeUserPropertiesUpdaterImpl(
                AlohaBrowserPreferencesSingleton.get(),
                TabsManagerSingleton.get(),
                SettingsSingleton.get(),
                SettingsSingleton.get(),
                CountrySettingsSingleton.get(),
                LocaleHelperSingleton.get(),
                ConfigModule.provideApplicationConfigProvider(),
                BrowserUiModuleKt.provideBuildConfigInfoProvider(),
                DbModuleKt.provideCategoriesRepository(RoomDataSourceSingleton.get()),
                VpnPreferencesSingleton.get(),
                GsonSingleton.get()
        );
        return singleton;
    }

    @Keep
    public static void onCleared() {
        // Only drops this reference. The next get rebuilds the updater with the dependencies'
        // current instances.
        singleton = null;
    }
}
