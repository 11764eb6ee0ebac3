/*
 * Reports configuration and connection errors; each call also carries two booleans, named for
 * Amplitude and Crashlytics delivery, that the implementation receives per event.
 */
package com.caltarex.vpnclient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface VpnLogService {
    void logConfigError(@Nullable String str, @Nullable String str2, boolean isNeedToSendToAmplitude, boolean isNeedToSendToCrashlytics);

    void logConnectionError(@NonNull String errorCode, @Nullable String healthCheckPingLocation, @Nullable String str2, boolean isNeedToSendToAmplitude, boolean isNeedToSendToCrashlytics);
}
