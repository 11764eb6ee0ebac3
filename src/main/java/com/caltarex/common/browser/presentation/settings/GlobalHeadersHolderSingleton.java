/*
 * Keeps the GlobalHeadersHolder returned by UtilsModuleKt.provideGlobalHeadersHolder() in a static
 * field, so later get calls reuse it instead of calling the factory again. After onCleared empties
 * the field, the next get calls the factory once more.
 */
package com.caltarex.common.browser.presentation.settings;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.caltarex.browser.lite.di.UtilsModuleKt;

@Keep
public final class GlobalHeadersHolderSingleton {
    public static final GlobalHeadersHolderSingleton instance = new GlobalHeadersHolderSingleton();

    @Nullable public static GlobalHeadersHolder singleton;

    @Keep
    @NonNull
    public static final GlobalHeadersHolder get() {
        if (singleton != null) {
            return singleton;
        }

        singleton = UtilsModuleKt.provideGlobalHeadersHolder(
        );

        return singleton;
    }

    @Keep
    public static final void onCleared() {
        singleton = null;
    }
}
