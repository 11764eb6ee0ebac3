/*
 * Logs the QR code view being displayed and its OK button being clicked, each as an event with no
 * properties.
 */
package com.caltarex.loggers.implmentation

import com.caltarex.loggers.AmplitudeLogger

class QrCodeEventLogger(private val logger: AmplitudeLogger) {

    fun sendQrCodeViewDisplayEvent() {
        logger.log(name = "QrCodeViewDisplay")
    }

    fun sendQrCodeOkClickedEvent() {
        logger.log(name = "QrCodeOkClicked")
    }
}
