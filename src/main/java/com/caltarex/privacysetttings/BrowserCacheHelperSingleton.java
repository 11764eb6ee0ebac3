/*
 * Lazily creates a BrowserCacheHelper on the first get and returns the same object on later calls;
 * onCleared forgets it, so the next get creates a fresh helper.
 */
package com.caltarex.privacysetttings;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.lite.di.BrowserUiModuleKt;

@Keep
public final class BrowserCacheHelperSingleton {
    public static BrowserCacheHelper singleton;
    public static final BrowserCacheHelperSingleton instance = new BrowserCacheHelperSingleton();

    @Keep
    @NonNull
    public static BrowserCacheHelper get() {
        if (singleton == null) {
            singleton = BrowserUiModuleKt.provideBrowserCacheHelper();
        }

        return singleton;
    }

    @Keep
    public static void onCleared() {
        singleton = null;
    }
}
