/*
 * Logs the speed-dial search-engine grid being shown and a click on one engine. For the click, the
 * caller supplies both the property key and its value.
 */
package com.caltarex.loggers.implmentation

import com.caltarex.loggers.AmplitudeLogger

class SearchEngineEventLogger(private val logger: AmplitudeLogger) {

    fun sendSpeedDialSearchEnginesGridShownEvent() {
        logger.log(name = "TSEventSpeedDialSearchEnginesGridShown")
    }

    fun sendSpeedDialSearchEngineClickedEvent(key: String, value: String) {
        logger.log(name = "TSEventSpeedDialSearchEngineClicked", key = key, value = value)
    }
}
