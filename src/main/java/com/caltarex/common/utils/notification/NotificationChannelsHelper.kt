/*
 * Registers the app's four notification channels, each under a fixed id with a localized name.
 * init passes each id and its string resource to createChannel. Below Android O (API 26)
 * createChannel does nothing; otherwise it builds and registers a NotificationChannel. Three
 * channels use the default low importance, and the updates channel uses high importance.
 */
package com.caltarex.common.utils.notification

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.caltarex.common.R
import com.caltarex.extensions.string

object NotificationChannelsHelper {
    const val CHANNEL_ID_DOWNLOADS = "downloads"
    const val CHANNEL_ID_MEDIA = "media"
    const val CHANNEL_ID_PUSH = "push"
    const val CHANNEL_ID_UPDATES = "privacy_updates"

    fun init(context: Context, notificationManager: NotificationManager) {
        createChannel(notificationManager, CHANNEL_ID_DOWNLOADS, context.string(R.string.channel_name_downloads))
        createChannel(notificationManager, CHANNEL_ID_MEDIA, context.string(R.string.channel_name_media))
        createChannel(notificationManager, CHANNEL_ID_PUSH, context.string(R.string.channel_name_push))
        createChannel(notificationManager, CHANNEL_ID_UPDATES, context.string(R.string.channel_name_privacy_updates), NotificationManager.IMPORTANCE_HIGH)
    }

    @SuppressLint("WrongConstant")
    fun createChannel(manager: NotificationManager, channelId: String, name: String, importance: Int = NotificationManager.IMPORTANCE_LOW) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(channelId, name, importance)
            // Registering an id that already exists creates no duplicate channel, so init can be
            // run more than once.
            manager.createNotificationChannel(notificationChannel)
        }
    }
}
