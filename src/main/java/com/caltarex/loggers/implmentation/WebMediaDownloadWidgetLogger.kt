/*
 * Logs which media button of the web download widget was tapped, audio or video, as two distinct
 * event names through the AmplitudeLogger.
 */
package com.caltarex.loggers.implmentation

import com.caltarex.loggers.AmplitudeLogger

class WebMediaDownloadWidgetLogger(private val logger: AmplitudeLogger) {
    fun sendWebMediaDownloadWidgetAudioClickEvent() {
        logger.log("WebMediaDownloadWidgetAudioClick")
    }

    fun sendWebMediaDownloadWidgetVideoClickEvent() {
        logger.log("WebMediaDownloadWidgetVideoClick")
    }
}
