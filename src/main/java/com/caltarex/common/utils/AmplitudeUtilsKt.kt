@file:JvmName("AmplitudeUtilsKt")

package com.caltarex.common.utils

import com.amplitude.api.Amplitude
import com.amplitude.api.AmplitudeClient
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Polls until the client's device info (its field "deviceInfo") is set, then disables location listening
fun AmplitudeClient.disableLocationTracking() {
    var attempt = 0
    // Tries up to 21 times, 500 ms apart, about ten seconds before giving up.
    GlobalScope.launch(IO) {
        while (attempt <= 20) {
            try {
                @Suppress("DEPRECATED_IDENTITY_EQUALS")
                val locationListening = AmplitudeClient::class.java.getDeclaredField("deviceInfo")
                locationListening.isAccessible = true
                // Location listening is disabled only once the device info is non-null; any reflection
                // error ends the loop.
                if (locationListening.get(this@disableLocationTracking) !== null) {
                    Amplitude.getInstance().disableLocationListening()
                    return@launch
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return@launch
            }
            attempt++
            delay(500)
        }
    }
}
