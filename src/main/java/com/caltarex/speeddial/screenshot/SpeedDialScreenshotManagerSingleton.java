/*
 * Lazily builds and caches one SpeedDialScreenshotManager from the localized application context
 * provider, the shared Settings and the speed-dial screenshot cache. get returns the cached
 * manager when there is one. Otherwise it fetches these three dependencies, builds the manager and
 * stores it. onCleared clears the cache, so the next get builds a new manager from freshly fetched
 * dependencies.
 */
package com.caltarex.speeddial.screenshot;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.lite.di.ApplicationModuleKt;
import com.caltarex.browser.lite.settings.Settings;
import com.caltarex.browser.lite.settings.SettingsSingleton;
import com.caltarex.di.LocalizedApplicationContextProvider;
import com.caltarex.speeddial.SpeedDialScreenShotCache;

@Keep
public final class SpeedDialScreenshotManagerSingleton {
    public static final SpeedDialScreenshotManagerSingleton instance = new SpeedDialScreenshotManagerSingleton();
    /**
     * Null until the first get and again after onCleared; get fills it.
     */
    public static SpeedDialScreenshotManager singleton;

    @Keep
    @NonNull
    public static final SpeedDialScreenshotManager get() {
        SpeedDialScreenshotManager manager = singleton;
        if (manager != null) {
            return manager;
        } else {
            LocalizedApplicationContextProvider contextProvider = ApplicationModuleKt.context();
            Settings settings = SettingsSingleton.get();
            SpeedDialScreenShotCache screenShotCache = ApplicationModuleKt.speedDialScreenShotCache();
            manager = new SpeedDialScreenshotManager(contextProvider, settings, screenShotCache);
            singleton = manager;
            return manager;
        }
    }

    @Keep
    public static final void onCleared() {
        singleton = null;
    }
}
