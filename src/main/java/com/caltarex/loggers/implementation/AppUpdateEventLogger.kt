/*
 * Reports an app update by logging one AppUpdate event with no properties through the injected
 * AmplitudeLogger.
 */
package com.caltarex.loggers.implementation

import com.caltarex.loggers.AmplitudeLogger

class AppUpdateEventLogger(private val amplitudeLogger: AmplitudeLogger) {

    fun sendAppUpdateEvent() {
        amplitudeLogger.log(name = "AppUpdate")
    }
}
