/*
 * Records two outcomes of the default popup, its display and its cancellation, as separate
 * AmplitudeLogger events with no properties.
 */
package com.caltarex.loggers.implmentation

import com.caltarex.loggers.AmplitudeLogger

class DefaultDisplayedEventLogger(private val logger: AmplitudeLogger) {

    fun sendPopupDefaultDisplayedEvent() {
        logger.log(name = "PopupDefaultDisplayed")
    }

    fun sendPopupDefaultCancelEvent() {
        logger.log(name = "PopupDefaultCancel")
    }
}
