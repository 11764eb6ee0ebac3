/*
 * Logs a search query as SearchQueryMade and stores the nullable search engine under a key the
 * caller chooses.
 */
package com.caltarex.loggers.implmentation

import com.caltarex.loggers.AmplitudeLogger

class SearchQueryMadeEventLogger(private val logger: AmplitudeLogger) {

    fun sendSearchQueryMadeEvent(key: String, searchEngine: String?) {
        logger.log(name = "SearchQueryMade", key = key, value = searchEngine)
    }
}
