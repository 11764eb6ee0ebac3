/*
 * Sends VPN settings analytics events through AmplitudeLogger, one method per user action or
 * screen display. Most events carry no properties. The country-request and disconnect events
 * attach a single key-value pair, and the connect event attaches two.
 */
package com.caltarex.loggers.implementation

import com.caltarex.loggers.AmplitudeLogger

class VpnSettingsLogger(private val logger: AmplitudeLogger) {

    fun sendVpnSettingsScreenShownEvent() {
        logger.log(name = "VpnSettingsScreenShown")
    }

    fun sendVpnCountryRequestedEvent(countryCode: String) {
        logger.log(name = "VpnCountryRequested", key = "countryCode", value = countryCode)
    }

    fun sendLongTapIconEvent() {
        logger.log(name = "VpnLongTap")
    }

    /**
     * Keys and values are paired by position, so source goes under "source" and vpnCountry under
     * "country". Keep both arrays the same length and in the same order.
     */
    fun sendVpnConnectClickedEvent(source: String, vpnCountry: String) {
        logger.log(name = "VpnConnectClicked", keys = arrayOf("source", "country"), values = arrayOf(source, vpnCountry))
    }

    fun sendVpnDisconnectClickedEvent(source: String) {
        logger.log(name = "VpnDisconnectClicked", key = "source", value = source)
    }

    fun sendVpnSelectCountryClickedEvent() {
        logger.log(name = "VpnSelectCountryClicked")
    }

    fun sendVpnAutoStartClickedEvent() {
        logger.log(name = "VpnAutoStartClicked")
    }

    fun sendVpnPhoneWideClickedEvent() {
        logger.log(name = "VpnPhoneWideClicked")
    }
}
