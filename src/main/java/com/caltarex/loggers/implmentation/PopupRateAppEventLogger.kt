/*
 * Records the rate-app popup's display and the user's choice to cancel or rate. Each is one
 * AmplitudeLogger event with no properties.
 */
package com.caltarex.loggers.implmentation

import com.caltarex.loggers.AmplitudeLogger

class PopupRateAppEventLogger(private val logger: AmplitudeLogger) {

    fun sendPopupRateAppDisplayedEvent() {
        logger.log(name = "PopupRateAppDisplayed")
    }

    fun sendPopupRateAppCancelEvent() {
        logger.log(name = "PopupRateAppCancel")
    }

    fun sendPopupRateAppRateAppEvent() {
        logger.log(name = "PopupRateAppRateApp")
    }
}
