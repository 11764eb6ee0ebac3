/*
 * Lazily builds and caches the single UpdateManager. It receives the application context provider,
 * the browser preferences and an update notification builder. onCleared drops the cached manager,
 * and the next get assembles everything again through the same holders.
 */
package com.caltarex.common.managers.update;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.caltarex.browser.lite.di.ApplicationModuleKt;
import com.caltarex.browser.lite.services.AlohaStringProviderSingleton;
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton;
import com.caltarex.di.ApplicationContextProviderSingleton;

@Keep
public final class UpdateManagerSingleton {
    public static final UpdateManagerSingleton instance = new UpdateManagerSingleton();

    @Nullable public static UpdateManager singleton;

    @Keep
    @NonNull
    public static final UpdateManager get() {
        if (singleton != null) {
            return singleton;
        }

        // The notification builder is created here from ApplicationModuleKt.context() and the
        // string provider holder. A new builder is therefore made each time the manager itself is
        // rebuilt.
        singleton = new UpdateManager(
                ApplicationContextProviderSingleton.get(),
                AlohaBrowserPreferencesSingleton.get(),
                ApplicationModuleKt.provideUpdateNotificationBuilder(
                        ApplicationModuleKt.context(),
                        AlohaStringProviderSingleton.get()
                )
        );

        return singleton;
    }

    @Keep
    public static final void onCleared() {
        singleton = null;
    }
}
