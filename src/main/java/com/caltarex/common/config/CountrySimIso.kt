/*
 * Works out the device's country as an upper-case ISO code from the telephony service, and caches
 * the first valid result. getCurrentSimCountryIso returns the cache when it is set. Otherwise it
 * detects the code, checks it with LocaleUtils, and stores only a non-null result, so a failed
 * lookup is tried again on the next call.
 */
package com.caltarex.common.config

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import androidx.annotation.VisibleForTesting
import com.caltarex.common.utils.LocaleUtils

object CountrySimIso {

    /**
     * Set only by getCurrentSimCountryIso and never cleared, so later SIM or network changes are
     * not seen while this object lives.
     */
    private var cachedSimCountryIso: String? = null

    fun detectSimCountryIso(context: Context): String? {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        // Before Android M the SIM country is used directly; phoneCount is not available below
        // that level.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            telephonyManager.simCountryIso?.toUpperCase()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && telephonyManager.phoneCount > 1 && telephonyManager.isNetworkRoaming && telephonyManager.phoneType != TelephonyManager.PHONE_TYPE_CDMA) {
            telephonyManager.networkCountryIso?.toUpperCase()
        } else {
            // All other cases, including single-slot and CDMA phones, fall back to the SIM's
            // country.
            telephonyManager.simCountryIso?.toUpperCase()
        }
    }

    fun getCurrentSimCountryIso(context: Context): String? {
        cachedSimCountryIso?.let {
            return it
        }

        return validateAndGetSimCountry(detectSimCountryIso(context))?.also { countryIso ->
            cachedSimCountryIso = countryIso
        }
    }

    @VisibleForTesting
    fun validateAndGetSimCountry(retrievedSimCountry: String?): String? {
        // Null, or any value that LocaleUtils.isValidIsoCountry rejects, gives null, which keeps
        // the cache empty.
        return if (retrievedSimCountry != null && LocaleUtils.isValidIsoCountry(retrievedSimCountry)) {
            retrievedSimCountry
        } else {
            null
        }
    }

}
