package com.caltarex.browser.lite.di

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.AssetManager
import android.webkit.WebSettings
import androidx.core.app.NotificationCompat
import com.caltarex.browser.lite.Application
import com.caltarex.browser.lite.BuildConfig
import com.caltarex.browser.lite.R
import com.caltarex.browser.lite.presentation.vpn.LitePremiumInfoProvider
import com.caltarex.browser.lite.presentation.vpn.LiteVpnPreferences
import com.caltarex.browser.lite.services.AlohaStringProvider
import com.caltarex.browser.lite.utils.picasso.ImageCache
import com.caltarex.common.BrowserVersionProvider
import com.caltarex.common.PremiumInfoProvider
import com.caltarex.common.browser.presentation.ContextWrapper
import com.caltarex.common.managers.update.UpdateNotificationBuilder
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.utils.LocaleHelper
import com.caltarex.common.utils.notification.NotificationChannelsHelper
import com.caltarex.di.ApplicationContextProvider
import com.caltarex.di.LocalizedApplicationContextProvider
import com.caltarex.loggers.AmplitudeLogger
import com.caltarex.loggers.AmplitudeLoggerConfigurator
import com.caltarex.speeddial.SpeedDialScreenShotCache
import com.ioc.Dependency
import javax.inject.Singleton

/**
 * The application context wrapped with the language the user chose (LocaleHelper), so that
 * strings read through it are localized.
 */
@Dependency
fun context(): LocalizedApplicationContextProvider = object : LocalizedApplicationContextProvider {
    override fun context(): Context {
        val application = Application.context
        val locale = LocaleHelper.getTargetLocale(application) ?: return application
        return ContextWrapper.wrap(application, locale)
    }
}

@Dependency
fun assets(context: LocalizedApplicationContextProvider): AssetManager = context.context().assets

/**
 * The notification posted once a flexible update is downloaded; a tap opens the update screen.
 */
@Dependency
fun provideUpdateNotificationBuilder(context: LocalizedApplicationContextProvider, stringProvider: AlohaStringProvider): UpdateNotificationBuilder = object : UpdateNotificationBuilder {
    override fun buildNotification(): Notification {
        val ctx = context.context()
        val intent = Intent().setClassName(ctx, "com.caltarex.browser.lite.presentation.update.AvailableUpdateActivity")
        return NotificationCompat.Builder(ctx, NotificationChannelsHelper.CHANNEL_ID_UPDATES)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(stringProvider.getString(R.string.app_update_downloaded_title))
            .setContentText(stringProvider.getString(R.string.app_update_downloaded_text))
            .setContentIntent(PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
            .setAutoCancel(true)
            .build()
    }
}

@Dependency
fun provideApplicationContextProvider(): ApplicationContextProvider = object : ApplicationContextProvider {
    override fun context(): Context = Application.context
}

/**
 * The Chrome version of the system WebView (as its own User-Agent carries it) and this app's
 * version name, for the User-Agent of the app's own requests.
 */
@Dependency
fun browserVersion(): BrowserVersionProvider = object : BrowserVersionProvider {
    override fun getVersion(): String {
        val userAgent = try {
            WebSettings.getDefaultUserAgent(Application.context)
        } catch (e: Exception) {
            ""
        }
        return Regex("Chrome/([\\d.]+)").find(userAgent)?.groupValues?.get(1) ?: ""
    }

    override fun getVersionName(): String = BuildConfig.VERSION_NAME
}

/**
 * Speed dial screenshots kept in the shared bitmap memory cache.
 */
@Dependency
fun speedDialScreenShotCache(): SpeedDialScreenShotCache = ImageCache()

/**
 * Analytics events are sent only while the user takes part in the UX improvement program.
 */
@Dependency
fun provideAmplitudeLoggerConfigurator(
    preferences: AlohaBrowserPreferences
): AmplitudeLoggerConfigurator =
    object : AmplitudeLoggerConfigurator {
        override fun shouldSendDiagnostics(): Boolean = preferences.isUxImprovementProgramEnabled
    }

@Dependency
@Singleton
fun provideAmplitudeLogger(
    configurator: AmplitudeLoggerConfigurator
): AmplitudeLogger = AmplitudeLogger(configurator)

/**
 * Premium state of this build: the VPN premium flag, trusted for a day after its last check.
 */
@Dependency
fun providePremiumInfoProvider(
    liteVpnPreferences: LiteVpnPreferences,
    alohaBrowserPreferences: AlohaBrowserPreferences
): PremiumInfoProvider = LitePremiumInfoProvider(liteVpnPreferences, alohaBrowserPreferences)
