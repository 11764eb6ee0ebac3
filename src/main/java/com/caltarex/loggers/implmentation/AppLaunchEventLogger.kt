/*
 * Logs app launch as one TSEventTypeAppLaunch event with no properties through the injected
 * AmplitudeLogger.
 */
package com.caltarex.loggers.implmentation

import com.caltarex.loggers.AmplitudeLogger

class AppLaunchEventLogger(private val logger: AmplitudeLogger) {

    fun sendAppLaunchEvent() {
        logger.log(name = "TSEventTypeAppLaunch")
    }
}
