package com.caltarex.browser.lite

import android.app.NotificationManager
import android.content.Context
import com.caltarex.common.utils.notification.NotificationChannelsHelper

/**
 * Holds the application context that the DI modules read (UtilsModule, ApplicationModule).
 */
class Application : android.app.Application() {

    companion object {
        lateinit var context: Application
    }

    override fun onCreate() {
        super.onCreate()
        context = this
        NotificationChannelsHelper.init(this, getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    }
}
