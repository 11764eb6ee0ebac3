/*
 * Tracks how the user handles the download-music widget: swipes up and down, clicks on the widget
 * or its white area, dismissal, and display. Each method sends one fixed event name with no
 * properties to AmplitudeLogger. The class holds no state beyond the logger, so the methods can be
 * called in any order.
 */
package com.caltarex.loggers.implmentation

import com.caltarex.loggers.AmplitudeLogger

class DownloadMusicWidgetEventLogger(private val logger: AmplitudeLogger) {

    fun sendDownloadMusicWidgetSwipedUpEvent() {
        logger.log(name = "TSEventDownloadMusicWidgetSwipedUp")
    }

    fun sendDownloadMusicWidgetSwipedDownEvent() {
        logger.log(name = "TSEventDownloadMusicWidgetSwipedDown")
    }

    fun sendDownloadMusicWidgetWhiteAreaClickedEvent() {
        logger.log(name = "TSEventDownloadMusicWidgetWhiteAreaClicked")
    }

    fun sendDownloadMusicWidgetDismissedByUserEvent() {
        logger.log(name = "TSEventDownloadMusicWidgetDismissedByUser")
    }

    fun sendDownloadMusicWidgetClickedEvent() {
        logger.log(name = "TSEventDownloadMusicWidgetClicked")
    }

    fun sendDownloadMusicWidgetShownEvent() {
        logger.log(name = "TSEventDownloadMusicWidgetShown")
    }
}
