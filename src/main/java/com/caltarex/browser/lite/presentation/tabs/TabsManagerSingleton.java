/*
 * Lazily builds one TabsManager from the settings, the crash logger, a fresh tab database mapper,
 * a repository over the Room tabs table, the cookie manager worker and the string provider. It
 * then returns that same manager on every get until onCleared drops it.
 */
package com.caltarex.browser.lite.presentation.tabs;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.caltarex.browser.lite.di.ApplicationModuleKt;
import com.caltarex.browser.lite.domain.AlohaTabDbMapper;
import com.caltarex.browser.lite.domain.CustomTabsRepository;
import com.caltarex.browser.lite.domain.db.RoomDataSourceSingleton;
import com.caltarex.browser.lite.services.AlohaStringProviderSingleton;
import com.caltarex.browser.lite.settings.SettingsSingleton;
import com.caltarex.common.browser.cookies.CookieManagerWorkerSingleton;
import com.caltarex.common.loggers.CrashlyticsLoggerSingleton;

@Keep
public final class TabsManagerSingleton {
    public static final TabsManagerSingleton instance = new TabsManagerSingleton();

    @Nullable public static TabsManager singleton;

    @Keep
    @NonNull
    public static final TabsManager get() {
        if (singleton != null) {
            return singleton;
        }

        singleton = new TabsManager(
                SettingsSingleton.get(),
                CrashlyticsLoggerSingleton.get(),
                new AlohaTabDbMapper(),
                new CustomTabsRepository(
                        RoomDataSourceSingleton.get().tabs(),
                        ApplicationModuleKt.provideApplicationContextProvider()
                ),
                CookieManagerWorkerSingleton.get(),
                AlohaStringProviderSingleton.get()
        );

        return singleton;
    }

    @Keep
    public static final void onCleared() {
        // Only the cached reference is dropped: code still holding the old manager keeps using it,
        // and the next get builds a new one with a new repository and mapper.
        singleton = null;
    }
}
