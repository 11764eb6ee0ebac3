/*
 * Logs the passcode being turned on or off; each case is a separate event with no properties,
 * passed straight to AmplitudeLogger.
 */
package com.caltarex.loggers.implementation

import com.caltarex.loggers.AmplitudeLogger

class PasscodeEventLogger(val logger: AmplitudeLogger) {

    fun sendPasscodeDisabledEvent() {
        logger.log("TSEventTypePasscodeDisabled")
    }

    fun sendPasscodeEnabledEvent() {
        logger.log("TSEventTypePasscodeEnabled")
    }
}
