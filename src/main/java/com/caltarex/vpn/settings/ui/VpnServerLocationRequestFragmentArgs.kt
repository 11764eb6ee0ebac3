/*
 * Carries the available country array into the request fragment through a Bundle under the key
 * "availableCountries". toBundle writes the array, and fromBundle reads it back. fromBundle throws
 * IllegalArgumentException if the key is absent or holds null, so a built instance always has a
 * non-null array.
 */
package com.caltarex.vpn.settings.ui

import android.os.Bundle
import androidx.navigation.NavArgs

data class VpnServerLocationRequestFragmentArgs(
    val availableCountries: Array<String>
) : NavArgs {

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putStringArray("availableCountries", this.availableCountries)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): VpnServerLocationRequestFragmentArgs {
            // The class loader is set before any value is read out of the bundle.
            bundle.classLoader = VpnServerLocationRequestFragmentArgs::class.java.classLoader
            val __availableCountries : Array<String>?
            if (bundle.containsKey("availableCountries")) {
                 __availableCountries = bundle.getStringArray("availableCountries")
                if (__availableCountries == null) {
                    throw IllegalArgumentException("Argument \"availableCountries\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"availableCountries\" is missing and does not have an android:defaultValue")
            }
            // Both failing branches throw, so the value here is assigned and non-null.
            return VpnServerLocationRequestFragmentArgs(__availableCountries)
        }
    }
}
