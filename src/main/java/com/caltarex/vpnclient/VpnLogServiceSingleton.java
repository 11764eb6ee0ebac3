/*
 * Lazily creates and caches one process-wide VpnLogService. get() returns the cached singleton
 * field when it is set; otherwise it builds an AlohaVpnLogService from the log API service,
 * application context, a device type, an event logger over Amplitude, the Crashlytics logger,
 * browser preferences and config and build-info providers, passes it through
 * ServiceModule.provideVpnLogService, then stores and returns that result. onCleared() drops the
 * cache so the next get() builds a new one.
 */
package com.caltarex.vpnclient;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.lite.di.BrowserUiModuleKt;
import com.caltarex.browser.lite.di.ServiceModule;
import com.caltarex.common.DeviceType;
import com.caltarex.common.loggers.AlohaVpnLogService;
import com.caltarex.common.loggers.CrashlyticsLoggerSingleton;
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton;
import com.caltarex.di.ApplicationContextProviderSingleton;
import com.caltarex.di.ConfigModule;
import com.caltarex.loggers.AmplitudeLoggerSingleton;
import com.caltarex.vpncore.repository.VpnLogApiServiceSingleton;
import com.caltarex.vpncore.util.logger.VpnEventLogger;

@Keep
public final class VpnLogServiceSingleton {
    public static VpnLogService singleton;
    public static final VpnLogServiceSingleton instance = new VpnLogServiceSingleton();

    @Keep
    @NonNull
    public static final VpnLogService get() {
        VpnLogService vpnLogService = singleton;
        if (vpnLogService != null) {
            return vpnLogService;
        }
        VpnLogService provideVpnLogService = ServiceModule.provideVpnLogService(new AlohaVpnLogService(VpnLogApiServiceSingleton.get(), ApplicationContextProviderSingleton.get(), new DeviceType(), new VpnEventLogger(AmplitudeLoggerSingleton.get()), CrashlyticsLoggerSingleton.get(), AlohaBrowserPreferencesSingleton.get(), ConfigModule.provideApplicationConfigProvider(), BrowserUiModuleKt.provideBuildConfigInfoProvider()));
        singleton = provideVpnLogService;
        return provideVpnLogService;
    }

    @Keep
    public static final void onCleared() {
        // Code already holding the old instance keeps it; only later get() calls see a fresh one.
        singleton = null;
    }
}
