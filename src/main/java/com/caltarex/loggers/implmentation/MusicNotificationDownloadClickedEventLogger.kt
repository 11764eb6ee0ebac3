/*
 * Records a tap on the music notification's download action as one event with no properties, sent
 * through AmplitudeLogger.
 */
package com.caltarex.loggers.implmentation

import com.caltarex.loggers.AmplitudeLogger

class MusicNotificationDownloadClickedEventLogger(private val logger: AmplitudeLogger) {

    fun sendMusicNotificationDownloadClickedEvent() {
        logger.log(name = "TSEventMusicNotificationDownloadClicked")
    }
}
