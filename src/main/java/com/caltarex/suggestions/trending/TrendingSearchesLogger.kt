/*
 * Sends two fixed analytics event names, one for trending searches shown and one for clicked, to
 * the injected logger.
 */
package com.caltarex.suggestions.trending

import com.caltarex.loggers.AmplitudeLogger

class TrendingSearchesLogger(private val logger: AmplitudeLogger) {

    fun sendTrendingSearchesShownEvent() {
        logger.log("TrendingSearchesShown")
    }

    fun sendTrendingSearchClickedEvent() {
        logger.log("TrendingSearchClicked")
    }
}
