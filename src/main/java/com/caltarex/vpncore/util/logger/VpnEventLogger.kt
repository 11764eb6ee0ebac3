/*
 * Turns VPN connect, disconnect, config-load failure and connect failure into named analytics
 * events sent through AmplitudeLogger with fixed parameter keys. Events with one parameter use the
 * single key and value form; the rest pass parallel arrays.
 */
package com.caltarex.vpncore.util.logger

import com.caltarex.loggers.AmplitudeLogger

class VpnEventLogger(
    private val amplitudeLogger: AmplitudeLogger
) {
    fun sendVpnConnectEvent(source: String, countryCode: String, networkType: String) {
        // Keys and values pair up by index, so both arrays must keep the same order.
        amplitudeLogger.log(
            "TSEventTypeVPNConnect",
            arrayOf("source", "countryCode", "networkType"),
            arrayOf(source, countryCode, networkType)
        )
    }

    fun sendVpnDisconnectEvent(source: String) {
        amplitudeLogger.log(
            "TSEventTypeVPNDisconnect",
            "source",
            source
        )
    }

    fun sendVpnLoadConfigFailEvent(error: String) {
        amplitudeLogger.log(
            "VpnLoadConfigFail",
            "error",
            error
        )
    }

    fun sendVpnConnectFailEvent(error: String, vpnServerAddress: String) {
        amplitudeLogger.log(
            "VpnConnectFail",
            arrayOf("error", "vpnServerAddress"),
            arrayOf(error, vpnServerAddress)
        )
    }

}
