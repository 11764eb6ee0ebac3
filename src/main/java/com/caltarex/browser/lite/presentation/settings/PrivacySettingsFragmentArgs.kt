/*
 * Moves the single scrollToHttpsSettings flag between this class and a Bundle, using that name as
 * the key. toBundle always writes the key and fromBundle reads it back, so true or false survives
 * a round trip unchanged.
 */
package com.caltarex.browser.lite.presentation.settings

import android.os.Bundle
import androidx.navigation.NavArgs

data class PrivacySettingsFragmentArgs(
    val scrollToHttpsSettings: Boolean = false
) : NavArgs {
    @Suppress("DEPRECATION")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("scrollToHttpsSettings", this.scrollToHttpsSettings)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PrivacySettingsFragmentArgs {
            bundle.classLoader = PrivacySettingsFragmentArgs::class.java.classLoader
            val __scrollToHttpsSettings : Boolean
            // An absent key yields false, the same as the constructor default, so a screen opened
            // without arguments does not scroll.
            if (bundle.containsKey("scrollToHttpsSettings")) {
                __scrollToHttpsSettings = bundle.getBoolean("scrollToHttpsSettings")
            } else {
                __scrollToHttpsSettings = false
            }
            return PrivacySettingsFragmentArgs(__scrollToHttpsSettings)
        }
    }
}
