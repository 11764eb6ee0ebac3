/*
 * Logs one PopupDefaultSet event with no properties through the injected AmplitudeLogger.
 */
package com.caltarex.loggers.implmentation

import com.caltarex.loggers.AmplitudeLogger

class PopupDefaultSetEventLogger(private val logger: AmplitudeLogger) {

    fun sendPopupDefaultSetEvent() {
        logger.log(name = "PopupDefaultSet")
    }
}
