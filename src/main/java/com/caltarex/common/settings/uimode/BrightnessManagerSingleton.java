package com.caltarex.common.settings.uimode;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@Keep
public final class BrightnessManagerSingleton {
    public static final BrightnessManagerSingleton instance = new BrightnessManagerSingleton();

    @Nullable public static BrightnessManager singleton;

    /**
     * The first call must come from a thread with a looper (the main thread): the manager's
     * observer binds its Handler there.
     */
    @Keep
    @NonNull
    public static final BrightnessManager get() {
        if (singleton != null) {
            return singleton;
        }

        singleton = new BrightnessManager();

        return singleton;
    }

    @Keep
    public static final void onCleared() {
        singleton = null;
    }
}
