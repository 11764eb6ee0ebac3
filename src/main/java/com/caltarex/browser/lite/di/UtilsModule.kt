/*
 * Supplies utility objects to the dependency container as top-level provider functions. Some of
 * these wrap real implementations, such as GDPR data handling, session counting and the WebView
 * cookie store. Others return fixed anonymous implementations: the global headers holder does
 * nothing, and the premium helper reports constant values. The application provider reads a static
 * context from the lite Application class, so it only works once that context has been set.
 */
package com.caltarex.browser.lite.di

import android.app.Application
import android.content.Context
import android.graphics.drawable.Drawable
import android.webkit.CookieManager
import com.caltarex.MoPubConsentManager
import com.caltarex.common.browser.presentation.settings.GlobalHeadersHolder
import com.caltarex.common.managers.ConfigLoader
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.settings.premium.PremiumSettingsHelper
import com.caltarex.common.utils.SessionsCounterImpl
import com.caltarex.di.SessionsCounter
import com.caltarex.gdpr.ApplicationProvider
import com.caltarex.gdpr.GdprDataHelper
import com.caltarex.gdpr.GdprService
import com.caltarex.gdpr.UxImprovementProgramConfigurator
import com.caltarex.loggers.AmplitudeUserPropertiesUpdater
import com.caltarex.loggers.RemoteLogger
import com.ioc.Dependency
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.inject.Singleton

@Dependency
fun newSingleThreadExecutor(): ExecutorService = Executors.newSingleThreadExecutor()

@Dependency
@Singleton
fun provideGdprDataHelper(
    applicationProvider: ApplicationProvider,
    preferences: AlohaBrowserPreferences,
    gdprService: GdprService,
    remoteLogger: RemoteLogger,
    uxImprovementProgramConfigurator: UxImprovementProgramConfigurator,
    moPubConsentManager: MoPubConsentManager
): GdprDataHelper =
    GdprDataHelper(
        applicationProvider,
        preferences,
        remoteLogger,
        gdprService,
        uxImprovementProgramConfigurator,
        moPubConsentManager
    )

@Dependency
@Singleton
fun provideGlobalHeadersHolder(): GlobalHeadersHolder {
    // updateGlobalHeaders is empty, so calls to it change no headers.
    return object : GlobalHeadersHolder {
        override fun updateGlobalHeaders() {}
    }
}

@Dependency
@Singleton
fun providePremiumSettingsHelper(): PremiumSettingsHelper {
    // Nothing shown here calls onNext on premiumStarsSubject, so subscribers receive no star
    // values; the drawable is null, the star type is 0 and the icon id is -1.
    return object : PremiumSettingsHelper {
        val premiumStarsSubject: PublishSubject<Int> = PublishSubject.create<Int>()

        override fun getPremiumStarsObservable(): Observable<Int> {
            return premiumStarsSubject
        }

        override fun getPremiumStarDrawable(context: Context, premiumStarsState: Int): Drawable? {
            return null
        }

        override fun getPremiumStarType(): Int {
            return 0
        }

        override fun getPremiumStarIcon(): Int {
            return -1
        }
    }
}

@Dependency
@Singleton
fun provideSessionsCounter(
    preferences: AlohaBrowserPreferences,
    amplitudeUserPropertiesUpdater: AmplitudeUserPropertiesUpdater,
    configLoader: ConfigLoader
): SessionsCounter = SessionsCounterImpl(preferences, amplitudeUserPropertiesUpdater, configLoader)

@Dependency
fun webViewCookieManager(): CookieManager = CookieManager.getInstance()

@Dependency
@Singleton
fun provideApplicationProvider(): ApplicationProvider {
    return object : ApplicationProvider {
        override fun getApplication(): Application {
            // Reads the context property on the lite Application class at each call, so it fails
            // if that property has not been set yet.
            return com.caltarex.browser.lite.Application.context
        }
    }
}
