/*
 * Maps each notification type to a fixed notification id; only download progress adds the offset,
 * so offset 3 gives 1003, letting separate downloads hold separate notifications.
 */
package com.caltarex.common.utils.notification

object NotificationIdFactory {
    fun getNotificationId(type: NotificationType, offset: Int = 0): Int {
        return when (type) {
            NotificationType.DOWNLOAD_PROGRESS -> offset + 1000
            NotificationType.MEDIA_PLAYER -> 404
            NotificationType.CAST -> 500
            NotificationType.WEB_AUDIO -> 504
            NotificationType.PUSH -> 600
            NotificationType.UPDATE -> 700
        }
    }

    enum class NotificationType {
        DOWNLOAD_PROGRESS, MEDIA_PLAYER, PUSH, CAST, WEB_AUDIO, UPDATE
    }
}
