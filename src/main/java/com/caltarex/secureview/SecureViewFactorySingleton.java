/*
 * Holds one lazily built SecureViewFactory in a static field, so each get call after the first
 * returns the same object until onCleared drops it. The next get then builds a fresh factory wired
 * with the preferences, a new Fingerprint, the settings and the crash logger singletons.
 */
package com.caltarex.secureview;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.lite.di.ApplicationModuleKt;
import com.caltarex.browser.lite.settings.SettingsSingleton;
import com.caltarex.common.loggers.CrashlyticsLoggerSingleton;
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton;
import com.caltarex.fingerprint.Fingerprint;

@Keep
public final class SecureViewFactorySingleton {
    public static final SecureViewFactorySingleton instance = new SecureViewFactorySingleton();
    public static SecureViewFactory singleton;

    @Keep
    public static void onCleared() {
        // Only the reference is dropped, and the next get call rebuilds the factory from whatever
        // those singletons return at that time.
        singleton = null;
    }

    @Keep
    @NonNull
    public static SecureViewFactory get() {
        if (singleton == null) {
            singleton = new SecureViewFactory(
                    AlohaBrowserPreferencesSingleton.get(),
                    new Fingerprint(
                            CrashlyticsLoggerSingleton.get(),
                            ApplicationModuleKt.context()
                    ),
                    SettingsSingleton.get(),
                    CrashlyticsLoggerSingleton.get()
            );
        }

        return singleton;
    }
}
