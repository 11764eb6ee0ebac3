/*
 * Logs a click on an engagement notification and tags the event with the caller's textId under the
 * key textId.
 */
package com.caltarex.loggers.implmentation

import com.caltarex.loggers.AmplitudeLogger

class EngagementNotificationClickLogger(private val logger: AmplitudeLogger) {

    fun sendEngagementNotificationClickedEvent(textId: String) {
        logger.log(name = "EngagementNotificationClicked", key = "textId", value = textId)
    }
}
