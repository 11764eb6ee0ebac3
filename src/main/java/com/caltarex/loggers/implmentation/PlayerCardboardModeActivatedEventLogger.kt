/*
 * Logs activation of the player's cardboard mode as one event with no properties, sent through
 * AmplitudeLogger.
 */
package com.caltarex.loggers.implmentation

import com.caltarex.loggers.AmplitudeLogger

class PlayerCardboardModeActivatedEventLogger(private val logger: AmplitudeLogger) {

    fun sendPlayerCardboardModeActivatedEvent() {
        logger.log(name = "TSEventTypePlayerCardboardModeActivated")
    }
}
