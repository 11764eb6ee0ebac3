/*
 * Contract for any source that produces a ready-to-post engagement notification.
 */
package com.caltarex.common.service.localnotification

import android.app.Notification

interface EngagementNotificationBuilder {

    fun buildNotification(): Notification
}
