/*
 * Asks the Play install referrer service for the string recording where the app was installed from
 * and stores it in preferences. The public method returns early when a non-empty value is already
 * stored; otherwise it opens a client connection whose callback writes the result and then closes
 * the connection in every case. The markers "empty" and "unavailable" are stored as well, so later
 * calls also skip the lookup, while other response codes store nothing and the next call tries
 * again.
 */
package com.caltarex.common.utils

import android.annotation.SuppressLint
import androidx.annotation.UiThread
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.di.ApplicationContextProvider
import com.caltarex.loggers.log
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.crashlytics.android.Crashlytics

class InstallReferrerManager(private val applicationContextProvider: ApplicationContextProvider,
                             private val preferences: AlohaBrowserPreferences) {

    /**
     * Determines the install referrer and caches it if the caller
     * once wants to know it.
     */
    @UiThread
    fun determineInstallReferrer() {
        try {
            log("Determine install referrer", "InstallReferrer")

            // Kotlin reads this as (length ?: 0) > 0, so a null or empty value both lead on to a
            // lookup.
            if (preferences.installReferrer?.length ?: 0 > 0) {
                log("Install referrer already known: ${preferences.installReferrer}", "InstallReferrer")
                return
            }

            val referrerClient = InstallReferrerClient.newBuilder(applicationContextProvider.context()).build()
            // The setup result arrives later in this listener, so exceptions raised there are
            // handled by its own catch, not by the outer one.
            referrerClient.startConnection(object : InstallReferrerStateListener {
                @SuppressLint("SwitchIntDef")
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    try {
                        when (responseCode) {
                            InstallReferrerClient.InstallReferrerResponse.OK -> {
                                val response = referrerClient.installReferrer
                                val referrer = response.installReferrer
                                if (referrer.isEmpty()) {
                                    preferences.installReferrer = "empty"
                                } else {
                                    preferences.installReferrer = referrer
                                }
                                log("Referrer is ${preferences.installReferrer}", "InstallReferrer")
                            }

                            InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                                preferences.installReferrer = "unavailable"
                                log("Referrer not supported", "InstallReferrer")
                            }
                            else -> log("Response code = $responseCode", "InstallReferrer")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        log("InstallReferrer exception", "InstallReferrer")
                    } finally {
                        try {
                            // Ending in finally releases the connection whether the response was
                            // read, was unsupported or threw.
                            referrerClient.endConnection()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun onInstallReferrerServiceDisconnected() {
                    log("onInstallReferrerServiceDisconnected", "InstallReferrer")
                }
            })
        } catch (e: Exception) {
            try {
                // Reporting is guarded separately so that a Crashlytics failure cannot escape this
                // UI-thread call.
                Crashlytics.logException(e)
            } catch (ignored: Exception) {

            }
            e.printStackTrace()
        }
    }
}
