package com.caltarex.browser.integrations.gdpr

import com.amplitude.api.Amplitude
import com.appsflyer.AppsFlyerLib
import com.caltarex.gdpr.ApplicationProvider
import com.caltarex.gdpr.UxImprovementProgramConfigurator
import com.ioc.Dependency
import javax.inject.Singleton

/**
 * Analytics collection follows the UX improvement program: off opts out of Amplitude and stops
 * AppsFlyer tracking.
 */
@Dependency
@Singleton
fun provideUxImprovementProgramConfigurator(applicationProvider: ApplicationProvider): UxImprovementProgramConfigurator =
    object : UxImprovementProgramConfigurator {
        override fun setUxImprovementProgramEnabled(enabled: Boolean) {
            Amplitude.getInstance().setOptOut(!enabled)
            AppsFlyerLib.getInstance().stopTracking(!enabled, applicationProvider.application)
        }
    }
