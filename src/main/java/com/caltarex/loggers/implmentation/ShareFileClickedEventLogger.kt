/*
 * Reports a file-share click as one fixed event name through the AmplitudeLogger, without the
 * TSEvent prefix used elsewhere.
 */
package com.caltarex.loggers.implmentation

import com.caltarex.loggers.AmplitudeLogger

class ShareFileClickedEventLogger(private val logger: AmplitudeLogger) {
    fun sendShareFileClickedEvent() {
        logger.log("ShareFileClicked")
    }
}
