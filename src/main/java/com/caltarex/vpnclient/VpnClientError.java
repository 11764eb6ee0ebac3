/*
 * Twelve VPN client error codes, carried by VpnClientEvents.onError and VpnClientErrorInfo.
 */
package com.caltarex.vpnclient;

public enum VpnClientError {
    NO_ERROR,
    AUTH_FAILED,
    PEER_AUTH_FAILED,
    LOOKUP_FAILED,
    UNREACHABLE,
    GENERIC_ERROR,
    TUN_SETUP_FAILED,
    ADD_CERTIFICATE_EXCEPTION,
    VPN_ERROR_FAILED,
    VPN_DISCONNECTING,
    NO_CONFIG,
    UNKNOWN
}
