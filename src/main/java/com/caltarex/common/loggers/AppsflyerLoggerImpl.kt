/*
 * Forwards subscription, purchase and usage events to AppsFlyer, but only while the user has the
 * UX improvement program enabled; every method returns early otherwise. Each method builds a small
 * parameter map and calls trackEvent with the application context. Any exception from tracking is
 * sent to Crashlytics and printed, and a failure of Crashlytics itself is swallowed, so no method
 * throws to its caller. Subscription events carry revenue and currency only when both are known.
 */
package com.caltarex.common.loggers

import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.di.LocalizedApplicationContextProvider
import com.caltarex.loggers.AppsflyerLogger
import com.appsflyer.AppsFlyerLib
import com.crashlytics.android.Crashlytics
import com.ioc.Dependency
import javax.inject.Singleton

@Dependency
@Singleton
class AppsflyerLoggerImpl(
    private val applicationContextProvider: LocalizedApplicationContextProvider,
    private val preferences: AlohaBrowserPreferences
) : AppsflyerLogger {

    override fun onNewAnnualSubscription(priceMicros: Long?, currency: String?) {
        if (!preferences.isUxImprovementProgramEnabled) {
            return
        }

        // af_success is sent as the string "true", not a Boolean, and the map is mutable so
        // revenue fields can be added below.
        val map = mutableMapOf<String, Any>("af_success" to "true")
        // Revenue and currency are added only as a pair; if either is null the event goes out with
        // af_success alone.
        if (priceMicros != null && currency != null) {
            //in micros = one millionth for example 9990000m for $9.99
            map["af_revenue"] = priceMicros / 1_000_000f
            map["af_currency"] = currency
        }

        try {
            // Annual subscriptions use event name af_ppa, monthly ones af_ppm.
            AppsFlyerLib.getInstance().trackEvent(applicationContextProvider.context(), "af_ppa", map)
        } catch (e: Exception) {
            try {
                // Reporting has its own try so that an exception from the crash reporter cannot
                // escape the outer catch.
                Crashlytics.logException(e)
            } catch (e1: Exception) {
                // Failures of the crash reporter itself are ignored
            }
            e.printStackTrace()
        }
    }

    override fun onNewMonthlySubscription(priceMicros: Long?, currency: String?) {
        if (!preferences.isUxImprovementProgramEnabled) {
            return
        }

        val map = mutableMapOf<String, Any>("af_success" to "true")
        if (priceMicros != null && currency != null) {
            //in micros = one millionth for example 9990000m for $9.99
            map["af_revenue"] = priceMicros / 1_000_000f
            map["af_currency"] = currency
        }

        try {
            AppsFlyerLib.getInstance().trackEvent(applicationContextProvider.context(), "af_ppm", map)
        } catch (e: Exception) {
            try {
                Crashlytics.logException(e)
            } catch (e1: Exception) {
                // Failures of the crash reporter itself are ignored
            }
            e.printStackTrace()
        }
    }

    override fun onNewPurchase(deviceModel: String, bundleId: String, pricesUsdC: Int) {
        if (!preferences.isUxImprovementProgramEnabled) {
            return
        }

        // The bundle id is reported under the key sku, next to the device model.
        val map = mapOf("device" to deviceModel, "sku" to bundleId)
        try {
            AppsFlyerLib.getInstance().trackEvent(applicationContextProvider.context(), "purchase_noads", map)
        } catch (e: Exception) {
            try {
                Crashlytics.logException(e)
            } catch (e1: Exception) {
                // Failures of the crash reporter itself are ignored
            }
            e.printStackTrace()
        }
    }

    override fun closeApp() {
        if (!preferences.isUxImprovementProgramEnabled) {
            return
        }

        try {
            // Events without attributes share the single empty map from emptyParams instead of
            // allocating one per call.
            AppsFlyerLib.getInstance().trackEvent(applicationContextProvider.context(), "close_app", emptyParams)
        } catch (e: Exception) {
            try {
                Crashlytics.logException(e)
            } catch (e1: Exception) {
                // Failures of the crash reporter itself are ignored
            }
            e.printStackTrace()
        }
    }

    override fun finishIntro() {
        if (!preferences.isUxImprovementProgramEnabled) {
            return
        }

        try {
            AppsFlyerLib.getInstance().trackEvent(applicationContextProvider.context(), "finish_intro", emptyParams)
        } catch (e: Exception) {
            try {
                Crashlytics.logException(e)
            } catch (e1: Exception) {
                // Failures of the crash reporter itself are ignored
            }
            e.printStackTrace()
        }
    }

    override fun search(engine: String) {
        if (!preferences.isUxImprovementProgramEnabled) {
            return
        }

        try {
            // The engine name is the only attribute, under search_engine_name.
            AppsFlyerLib.getInstance().trackEvent(applicationContextProvider.context(), "search", mapOf("search_engine_name" to engine))
        } catch (e: Exception) {
            try {
                Crashlytics.logException(e)
            } catch (e1: Exception) {
                // Failures of the crash reporter itself are ignored
            }
            e.printStackTrace()
        }
    }

    override fun adClicked(type: String) {
        if (!preferences.isUxImprovementProgramEnabled) {
            return
        }

        try {
            // The ad type is the only attribute, under ad_type.
            AppsFlyerLib.getInstance().trackEvent(applicationContextProvider.context(), "ad_clicked", mapOf("ad_type" to type))
        } catch (e: Exception) {
            try {
                Crashlytics.logException(e)
            } catch (e1: Exception) {
                // Failures of the crash reporter itself are ignored
            }
            e.printStackTrace()
        }
    }
}
