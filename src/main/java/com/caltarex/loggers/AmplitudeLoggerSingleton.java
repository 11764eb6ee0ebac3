/*
 * Lazily builds one AmplitudeLogger from the shared browser preferences and caches it in a static
 * field. get returns the cached logger, and onCleared empties the field so that the next get
 * builds a fresh one.
 */
package com.caltarex.loggers;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.lite.di.ApplicationModuleKt;
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton;

@Keep
public final class AmplitudeLoggerSingleton {
    public static final AmplitudeLoggerSingleton instance = new AmplitudeLoggerSingleton();

    public static AmplitudeLogger singleton;

    @Keep
    @NonNull
    public static final AmplitudeLogger get() {
        AmplitudeLogger amplitudeLogger = singleton;
        if (amplitudeLogger != null) {
            return amplitudeLogger;
        }
        // Runs only when nothing is cached, which is on the first call or after onCleared.
        AmplitudeLogger provideAmplitudeLogger = ApplicationModuleKt.provideAmplitudeLogger(ApplicationModuleKt.provideAmplitudeLoggerConfigurator(AlohaBrowserPreferencesSingleton.get()));
        singleton = provideAmplitudeLogger;
        return provideAmplitudeLogger;
    }

    @Keep
    public static final void onCleared() {
        singleton = null;
    }
}
