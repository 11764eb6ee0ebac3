package com.caltarex.browser.lite

import android.app.NotificationManager
import android.content.Context
import com.amplitude.api.Amplitude
import com.caltarex.browser.utils.StethoUtils
import com.caltarex.common.loggers.CrashlyticsLoggerSingleton
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton
import com.caltarex.common.utils.ActivityLifecycleNotifier
import com.caltarex.common.utils.ExceptionHandler
import com.caltarex.common.utils.InstallReferrerManager
import com.caltarex.common.utils.disableLocationTracking
import com.caltarex.common.utils.measureStartApplication
import com.caltarex.common.utils.notification.NotificationChannelsHelper
import com.caltarex.di.ApplicationContextProviderSingleton
import com.caltarex.picasso.utils.AlohaImagesRequestHandler
import com.caltarex.picasso.utils.FavoriteRequestHandler
import com.squareup.picasso.Picasso

/**
 * Holds the application context that the DI modules read (UtilsModule, ApplicationModule) and
 * starts what the app's code expects to run once per process.
 */
open class Application : android.app.Application() {

    companion object {
        lateinit var context: Application
    }

    override fun onCreate() {
        measureStartApplication()
        super.onCreate()
        context = this
        ExceptionHandler.enable()
        // Analytics: the served SDK, kept offline as its service can't be had here; events stay on the device.
        Amplitude.getInstance().initialize(this, getString(R.string.amplitude_api_key)).setOffline(true)
            .disableLocationTracking()
        CrashlyticsLoggerSingleton.get().instantiate()
        // Pauses and resumes the passcode screen's fingerprint reader with the activities.
        registerActivityLifecycleCallbacks(ActivityLifecycleNotifier)
        StethoUtils.install(this)
        InstallReferrerManager(ApplicationContextProviderSingleton.get(), AlohaBrowserPreferencesSingleton.get())
            .determineInstallReferrer()
        NotificationChannelsHelper.init(this, getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Bundled (alohaImage://) and fetched (alohaRemoteImage:) icons of favorites, bookmarks and history.
        Picasso.setSingletonInstance(Picasso.Builder(this).addRequestHandler(AlohaImagesRequestHandler(this))
            .addRequestHandler(FavoriteRequestHandler(this)).build())
    }
}
