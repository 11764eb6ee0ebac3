package com.caltarex.browser.lite.services.engagement

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import com.caltarex.common.service.localnotification.EngagementNotificationBuilder

/**
 * Posts the "come back" notification that the builder makes (a new random text each time) and
 * takes it away again.
 */
class EngagementNotificationManager(
    private val engagementNotificationBuilder: EngagementNotificationBuilder
) {

    fun showNotification(context: Context) {
        NotificationManagerCompat.from(context)
            .notify(ENGAGEMENT_NOTIFICATION_ID, engagementNotificationBuilder.buildNotification())
    }

    fun cancelNotification(context: Context) {
        NotificationManagerCompat.from(context).cancel(ENGAGEMENT_NOTIFICATION_ID)
    }

    companion object {
        /**
         * The text id (1..6) of the notification that opened the app, for its click event.
         */
        const val EXTRA_ENGAGEMENT_TEXT_ID = "engagementNotificationTextId"

        private const val ENGAGEMENT_NOTIFICATION_ID = 800
    }
}
