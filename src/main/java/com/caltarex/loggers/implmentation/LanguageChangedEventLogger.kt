/*
 * Logs a language change as one LanguageChanged event with no properties on AmplitudeLogger.
 */
package com.caltarex.loggers.implmentation

import com.caltarex.loggers.AmplitudeLogger

class LanguageChangedEventLogger(private val logger: AmplitudeLogger) {

    fun sendLanguageChangedEvent() {
        logger.log(name = "LanguageChanged")
    }
}
