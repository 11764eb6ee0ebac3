package com.caltarex.browser.lite.di

import android.content.Context
import android.content.res.AssetManager
import android.webkit.WebSettings
import com.caltarex.browser.lite.Application
import com.caltarex.browser.lite.BuildConfig
import com.caltarex.browser.lite.utils.picasso.ImageCache
import com.caltarex.common.BrowserVersionProvider
import com.caltarex.common.browser.presentation.ContextWrapper
import com.caltarex.common.utils.LocaleHelper
import com.caltarex.di.ApplicationContextProvider
import com.caltarex.di.LocalizedApplicationContextProvider
import com.caltarex.speeddial.SpeedDialScreenShotCache
import com.ioc.Dependency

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
