/*
 * Sends one fixed share-button event name to the AmplitudeLogger on each call.
 */
package com.caltarex.loggers.implmentation

import com.caltarex.loggers.AmplitudeLogger

class ShareButtonPressEventLogger(val logger: AmplitudeLogger) {
    fun sendShareButtonPressEvent() {
        logger.log("TSEventTypeShareButtonPress")
    }
}
