/*
 * Listener for a VPN client's errors, as code plus message, and state changes.
 */
package com.caltarex.vpnclient;

import androidx.annotation.NonNull;

public interface VpnClientEvents {
    void onError(@NonNull VpnClientError vpnClientError, @NonNull String str);

    void onStateChange(@NonNull VpnClientState vpnClientState);
}
