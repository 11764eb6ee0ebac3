/*
 * Four client states: DISABLED, CONNECTING, CONNECTED and DISCONNECTING.
 */
package com.caltarex.vpnclient;

public enum VpnClientState {
    DISABLED,
    CONNECTING,
    CONNECTED,
    DISCONNECTING
}
