/*
 * Connection phases the VPN service broadcasts under the "state" extra.
 */
package com.pelnerio.vpn.service

enum class State {
    CONNECTING,
    CONNECTED,
    DISCONNECTING,
    DISABLED
}
