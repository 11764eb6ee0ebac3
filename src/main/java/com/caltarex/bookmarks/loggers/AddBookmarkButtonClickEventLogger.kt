/*
 * Reports an add-bookmark button click by logging one fixed event name through the Amplitude
 * logger.
 */
package com.caltarex.bookmarks.loggers

import com.caltarex.loggers.AmplitudeLogger

class AddBookmarkButtonClickEventLogger(private val amplitudeLogger: AmplitudeLogger) {
    fun sendAddBookmarkButtonClickEvent() {
        amplitudeLogger.log("TSEventTypeAddBookmarkButtonClick")
    }
}
