/*
 * Lazily creates one AppsflyerLoggerImpl from the application context and the browser preferences,
 * then caches it statically. Repeated get calls return the same logger until onCleared nulls the
 * field. The following get then constructs a new logger.
 */
package com.caltarex.common.loggers;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.caltarex.browser.lite.di.ApplicationModuleKt;
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton;

@Keep
public final class AppsflyerLoggerImplSingleton {
    public static final AppsflyerLoggerImplSingleton instance = new AppsflyerLoggerImplSingleton();

    @Nullable public static AppsflyerLoggerImpl singleton;

    @Keep
    @NonNull
    public static final AppsflyerLoggerImpl get() {
        if (singleton != null) {
            return singleton;
        }

        // Arguments go in the order context, then preferences. Fetching the preferences may first
        // build the AlohaBrowserPreferencesSingleton cache.
        singleton = new AppsflyerLoggerImpl(
                ApplicationModuleKt.context(),
                AlohaBrowserPreferencesSingleton.get()
        );

        return singleton;
    }

    @Keep
    public static final void onCleared() {
        singleton = null;
    }
}
