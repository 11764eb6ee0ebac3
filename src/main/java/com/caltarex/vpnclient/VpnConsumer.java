/*
 * Host-side contract that supplies an Activity, the application Context and id, starts
 * connections, and receives connected, disconnected and error callbacks.
 */
package com.caltarex.vpnclient;

import android.app.Activity;
import android.content.Context;

public interface VpnConsumer {
    Activity getActivity();

    Context getApplicationContext();

    String getApplicationId();

    void onVpnConnected();

    void onVpnDisconnected();

    void onVpnError(VpnClientErrorInfo vpnClientErrorInfo);

    void startVpnConnection();
}
