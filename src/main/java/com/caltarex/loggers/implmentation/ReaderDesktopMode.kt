/*
 * Logs reader-mode and desktop-mode switches and page-translate clicks through AmplitudeLogger, as
 * one event per call with no properties.
 */
package com.caltarex.loggers.implmentation

import com.caltarex.loggers.AmplitudeLogger

class ReaderDesktopMode(private val logger: AmplitudeLogger) {

    fun toggleReaderMode(isTurnedOn: Boolean) {
        // The flag picks the event name instead of adding a property: true logs ReaderModeIsOn and
        // false logs ReaderModeIsOff.
        val eventName = if (isTurnedOn) "ReaderModeIsOn" else "ReaderModeIsOff"
        logger.log(name = eventName)
    }

    fun toggleDesktopMode(isTurnedOn: Boolean) {
        val eventName = if (isTurnedOn) "DesktopModeIsOn" else "DesktopModeIsOff"
        logger.log(name = eventName)
    }

    fun sendTranslatePageClickedEvent() {
        logger.log(name = "TranslatePageClicked")
    }
}
