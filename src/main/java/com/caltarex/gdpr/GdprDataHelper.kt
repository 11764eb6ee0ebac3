/*
 * Applies the user's privacy choices: each setter saves its flag in preferences, and the ad and
 * UX-program setters also push it to Taboola, MoPub consent or the configurator. A full opt-out
 * also asks the backend, on an IO coroutine, to remove data tied to this device. Two preference
 * flags keep that request pending until a call of sendOptOutRequestsIfNeeded gets a 200.
 */
package com.caltarex.gdpr

import com.caltarex.MoPubConsentManager
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.utils.IO
import com.caltarex.loggers.RemoteLogger
import com.amplitude.api.Amplitude
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.taboola.android.api.TaboolaApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class GdprDataHelper(
    private val applicationProvider: ApplicationProvider,
    private val preferences: AlohaBrowserPreferences,
    private val remoteLogger: RemoteLogger,
    private val gdprService: GdprService,
    private val uxImprovementProgramConfigurator: UxImprovementProgramConfigurator,
    private val moPubConsentManager: MoPubConsentManager
) {

    private fun updateTaboolaOptOut(shouldOptOut: Boolean) {
        val extraProperties = HashMap<String, Any>()
        // Taboola receives the opt-out as an API parameter string; for example, shouldOptOut true
        // gives "user.opt_out=true".
        extraProperties["apiParams"] = "user.opt_out=$shouldOptOut"
        // Failures from the Taboola SDK are ignored, so setPersonalizedAdsEnabled still goes on to
        // update MoPub consent.
        try {
            TaboolaApi.getInstance().setExtraProperties(extraProperties)
        } catch (exception: Exception) {
        }
    }

    fun optOutFromEverything() {
        setPersonalizedAdsEnabled(false)
        setUxImprovementProgramEnabled(false)
        setCrashReportingEnabled(false)

        // Marking the request as pending and unsent first is what lets the check in
        // sendOptOutRequestsIfNeeded pass.
        preferences.shouldSendOptOutRequests = true
        preferences.isOptOutRequestsSent = false
        sendOptOutRequestsIfNeeded()
    }

    fun sendOptOutRequestsIfNeeded() {
        if (preferences.shouldSendOptOutRequests && !preferences.isOptOutRequestsSent) {
            GlobalScope.launch(IO) {
                var advertisingId: String? = null

                try {
                    // If the advertising id can't be read, the request still goes out with a null
                    // advertisingId.
                    advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(applicationProvider.application.applicationContext)?.id
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }

                try {
                    val amplitude = Amplitude.getInstance()
                    val deviceId = amplitude.deviceId
                    val response = gdprService.sendGdprDataRemovalRequest(deviceId = deviceId, advertisingId = advertisingId)
                    // Only 200 clears the pending state; any other code, such as 204 or 500,
                    // leaves it pending for the next call.
                    if (response.code() == 200) {
                        preferences.shouldSendOptOutRequests = false
                        preferences.isOptOutRequestsSent = true
                    } else {
                        preferences.shouldSendOptOutRequests = true
                        preferences.isOptOutRequestsSent = false
                    }
                } catch (exception: Exception) {
                    // Network failures throw from the suspend call and also keep the request
                    // pending.
                    preferences.shouldSendOptOutRequests = true
                    preferences.isOptOutRequestsSent = false
                    remoteLogger.nonFatalCrash(exception)
                    exception.printStackTrace()
                }
            }
        }
    }

    fun setCrashReportingEnabled(enabled: Boolean) {
        preferences.setCrashReportingEnabled(enabled)
    }

    fun setPersonalizedAdsEnabled(enabled: Boolean) {
        preferences.setPersonalizedAdsEnabled(enabled)
        updateTaboolaOptOut(!enabled)
        // MoPub consent is recomputed from preferences, so the new ad setting must be saved before
        // this call.
        moPubConsentManager.invalidateGdprConsentStatus(preferences)
    }

    fun setUxImprovementProgramEnabled(enabled: Boolean) {
        preferences.setUxImprovementProgramEnabled(enabled)
        uxImprovementProgramConfigurator.setUxImprovementProgramEnabled(enabled)
    }
}
