/*
 * Supplies the notification posted when an update finishes downloading.
 */
package com.caltarex.common.managers.update

import android.app.Notification

interface UpdateNotificationBuilder {
    fun buildNotification(): Notification
}
