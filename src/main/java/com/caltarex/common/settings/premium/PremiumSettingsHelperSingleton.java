/*
 * Holds one PremiumSettingsHelper, made on the first get by
 * UtilsModuleKt.providePremiumSettingsHelper with no arguments. The same helper is reused until
 * onCleared sets the field back to null.
 */
package com.caltarex.common.settings.premium;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.caltarex.browser.lite.di.UtilsModuleKt;

@Keep
public final class PremiumSettingsHelperSingleton {
    public static final PremiumSettingsHelperSingleton instance = new PremiumSettingsHelperSingleton();

    /**
     * Null before the first get and after onCleared, so callers go through get rather than reading
     * the field.
     */
    @Nullable public static PremiumSettingsHelper singleton;

    @Keep
    @NonNull
    public static final PremiumSettingsHelper get() {
        if (singleton != null) {
            return singleton;
        }

        singleton = UtilsModuleKt.providePremiumSettingsHelper(
        );

        return singleton;
    }

    @Keep
    public static final void onCleared() {
        singleton = null;
    }
}
