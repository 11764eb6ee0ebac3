/*
 * Sends an ad-click event through the given logger, pairing one caller-chosen property with the
 * current VPN connection state as text.
 */
package com.caltarex.baseads.api

import com.caltarex.loggers.AmplitudeLogger
import com.caltarex.vpnclient.VpnProvider

class AdClickedEventLogger(private val logger: AmplitudeLogger) {
    fun sendAdClickedEvent(key: String, value: String) {
        logger.log(
            "TSEventAdClicked",
            arrayOf(key, "isVpnConnected"),
            arrayOf(value, VpnProvider.holder.isConnected.toString())
        )
    }
}
