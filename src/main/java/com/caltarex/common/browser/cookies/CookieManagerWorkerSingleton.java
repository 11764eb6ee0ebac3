/*
 * Lazily assembles and caches the single CookieManagerWorker used by callers of get. The worker
 * wraps an AlohaCookieManager built from the WebView cookie manager, a cookies repository over the
 * Room data source, and the settings object. It also takes the settings object again, a
 * CookieManagerModeCodesImpl and the build-config info provider. onCleared drops only this cached
 * worker.
 */
package com.caltarex.common.browser.cookies;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.caltarex.browser.lite.bromium.implementations.cookie.AlohaCookieManager;
import com.caltarex.browser.lite.di.BrowserUiModuleKt;
import com.caltarex.browser.lite.di.CookieManagerModeCodesImpl;
import com.caltarex.browser.lite.di.DbModuleKt;
import com.caltarex.browser.lite.di.UtilsModuleKt;
import com.caltarex.browser.lite.domain.db.RoomDataSourceSingleton;
import com.caltarex.browser.lite.settings.SettingsSingleton;

@Keep
public final class CookieManagerWorkerSingleton {
    public static final CookieManagerWorkerSingleton instance = new CookieManagerWorkerSingleton();

    @Nullable public static CookieManagerWorker singleton;

    @Keep
    @NonNull
    public static final CookieManagerWorker get() {
        if (singleton != null) {
            return singleton;
        }

        // SettingsSingleton.get() is evaluated four times while this expression is built: once for
        // the cookie manager and three times as worker arguments. Each result is passed in its own
        // parameter position.
        singleton = new CookieManagerWorker(
                new AlohaCookieManager(
                        UtilsModuleKt.webViewCookieManager(),
                        DbModuleKt.cookiesRepository(
                                RoomDataSourceSingleton.get()
                        ),
                        SettingsSingleton.get()
                ),
                SettingsSingleton.get(),
                new CookieManagerModeCodesImpl(),
                BrowserUiModuleKt.provideBuildConfigInfoProvider(),
                SettingsSingleton.get()
        );

        return singleton;
    }

    @Keep
    public static final void onCleared() {
        // Only this field is reset. The settings, Room data source and other objects that the old
        // worker received from their holders are left as they are.
        singleton = null;
    }
}
