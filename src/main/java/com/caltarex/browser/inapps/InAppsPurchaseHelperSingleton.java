/*
 * Hands out one InAppsPurchaseHelper per process until onCleared drops the reference. The next get
 * then builds a new helper from the shared context provider and preferences singletons.
 */
package com.caltarex.browser.inapps;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton;
import com.caltarex.di.ApplicationContextProviderSingleton;

/**
 * Lazily created shared InAppsPurchaseHelper.
 */
@Keep
public final class InAppsPurchaseHelperSingleton {
    @Keep
    @NonNull
    public static final InAppsPurchaseHelper get() {
        if (singleton != null) {
            return singleton;
        }

        InAppsPurchaseHelper helper = new InAppsPurchaseHelper(ApplicationContextProviderSingleton.get(), AlohaBrowserPreferencesSingleton.get());
        singleton = helper;
        return helper;
    }

    @Keep
    public static final void onCleared() {
        singleton = null;
    }

    public static final InAppsPurchaseHelperSingleton instance = new InAppsPurchaseHelperSingleton();
    /**
     * This field is set by get and cleared by onCleared.
     */
    public static InAppsPurchaseHelper singleton;
}
