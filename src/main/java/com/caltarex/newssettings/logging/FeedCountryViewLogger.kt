/*
 * Sends feed-country screen events to an AmplitudeLogger under fixed event names. The change event
 * passes the caller's key and value arrays straight through, so the logger must cope with null
 * arrays.
 */
package com.caltarex.newssettings.logging

import com.caltarex.loggers.AmplitudeLogger

class FeedCountryViewLogger(private val logger: AmplitudeLogger) {

    fun sendFeedCountryPageViewEvent() {
        logger.log("FeedCountryPageView")
    }

    fun sendSpeedDialFeedCountryChangedEvent(
        keys: Array<String>?,
        values: Array<String>?
    ) {
        logger.log(
            "TSEventSpeedDialFeedCountryChanged",
            keys,
            values
        )
    }
}
