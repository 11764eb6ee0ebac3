/*
 * Single callback logging a VPN error message with any number of extra strings.
 */
package com.caltarex.vpnclient;

public interface VpnCrashlyticsLogger {
    void logVpnError(String str, String... strArr);
}
