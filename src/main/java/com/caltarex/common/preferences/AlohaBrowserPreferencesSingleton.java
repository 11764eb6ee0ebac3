/*
 * Lazily produces the shared AlohaBrowserPreferences by passing PreferencesSingleton.get() to
 * PreferencesModuleKt.provideAlohaBrowserPreferences, then caches it in a static field. The
 * country settings, logger and update manager holders all obtain their preferences through this
 * get.
 */
package com.caltarex.common.preferences;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.caltarex.browser.lite.di.PreferencesModuleKt;
import com.caltarex.common.utils.PreferencesSingleton;

@Keep
public final class AlohaBrowserPreferencesSingleton {
    public static final AlohaBrowserPreferencesSingleton instance = new AlohaBrowserPreferencesSingleton();

    @Nullable public static AlohaBrowserPreferences singleton;

    @Keep
    @NonNull
    public static final AlohaBrowserPreferences get() {
        if (singleton != null) {
            return singleton;
        }

        singleton = PreferencesModuleKt.provideAlohaBrowserPreferences(
                PreferencesSingleton.get()
        );

        return singleton;
    }

    @Keep
    public static final void onCleared() {
        // Clearing here does not reset those other holders. Objects they already built keep the
        // old preferences instance until their own onCleared runs.
        singleton = null;
    }
}
