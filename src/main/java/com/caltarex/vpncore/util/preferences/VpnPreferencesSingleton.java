/*
 * Lazily wraps the shared preferences from PreferencesSingleton in a VpnPreferencesImpl and caches
 * the result in a static field. get() returns that same object until onCleared empties the field,
 * after which it builds a new one.
 */
package com.caltarex.vpncore.util.preferences;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.common.utils.PreferencesSingleton;

@Keep
public final class VpnPreferencesSingleton {
    public static final VpnPreferencesSingleton instance = new VpnPreferencesSingleton();
    public static VpnPreferences singleton;

    @Keep
    @NonNull
    public static final VpnPreferences get() {
        VpnPreferences tmp = singleton;
        if (tmp != null) {
            return tmp;
        }
        VpnPreferences preferences = new VpnPreferencesImpl(PreferencesSingleton.get());
        singleton = preferences;
        return preferences;
    }

    @Keep
    public static final void onCleared() {
        singleton = null;
    }
}
