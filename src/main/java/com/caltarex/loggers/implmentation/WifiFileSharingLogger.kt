/*
 * Logs Wi-Fi file sharing actions through the AmplitudeLogger: the toggle, and sharing the link as
 * text or as a QR code.
 */
package com.caltarex.loggers.implmentation

import com.caltarex.loggers.AmplitudeLogger

class WifiFileSharingLogger(private val logger: AmplitudeLogger) {
    fun toggleWifiFileSharing(isEnable: Boolean) {
        // The flag is sent as the text "true" or "false" under the property isEnable, because the
        // pair overload takes strings.
        logger.log("wifiFileSharingToggle", "isEnable", isEnable.toString())
    }

    fun shareWifiFileSharingLink() {
        logger.log("wifiFileSharingShareClicked")
    }

    fun shareWifiFileSharingLinkWithQr() {
        logger.log("wifiFileSharingQrClicked")
    }
}
