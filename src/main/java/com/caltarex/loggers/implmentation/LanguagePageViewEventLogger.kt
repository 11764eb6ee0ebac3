/*
 * Logs each display of the language page as one LanguagePageView event with no properties.
 */
package com.caltarex.loggers.implmentation

import com.caltarex.loggers.AmplitudeLogger

class LanguagePageViewEventLogger(private val logger: AmplitudeLogger) {

    fun sendLanguagePageViewEvent() {
        logger.log(name = "LanguagePageView")
    }
}
