/*
 * Logs taps on and cancellations of push notifications, each with no properties. The event name
 * strings themselves begin with the word send.
 */
package com.caltarex.loggers.implmentation

import com.caltarex.loggers.AmplitudeLogger

class PushMessagesNotificationLogger(private val logger: AmplitudeLogger) {

    fun sendPushNotificationClickEvent() {
        logger.log(name = "sendPushNotificationClick")
    }

    fun sendPushNotificationCancelEvent() {
        logger.log(name = "sendPushNotificationCancel")
    }
}
