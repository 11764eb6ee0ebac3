/*
 * Turns bottom-bar button presses and night-mode changes into fixed-name events sent to the
 * injected logger.
 */
package com.caltarex.bottombarbase.util

import com.caltarex.loggers.AmplitudeLogger

class BottomBarEventsLogger(val logger: AmplitudeLogger) {

    fun sendBookmarksButtonPressEvent() {
        logger.log("TSEventTypeBookmarksButtonPress")
    }

    fun sendHistoryButtonPressEvent() {
        logger.log("TSEventTypeHistoryButtonPress")
    }

    fun sendSettingsButtonPressEvent() {
        logger.log("TSEventTypeSettingsButtonPress")
    }

    /**
     * The value may be null and is passed on as given, together with the key.
     */
    fun sendBrowserNightModeEvent(key: String, value: String?) {
        logger.log("TSEventBrowserNightMode", key, value)
    }
}
