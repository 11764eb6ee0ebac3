/*
 * Exposes the settings navigation graph's global actions as static calls. Each call forwards to
 * NavGraphSettingsDirections and returns the NavDirections that a navigation controller can
 * follow.
 */
package com.caltarex.browser.lite.presentation.vpn

import androidx.navigation.NavDirections
import com.caltarex.browser.lite.NavGraphSettingsDirections

class AlohaVpnCrossPromoFragmentDirections {
    companion object {
        fun actionGlobalAlohaVpnCrossPromoFragment(): NavDirections = NavGraphSettingsDirections.actionGlobalAlohaVpnCrossPromoFragment()

        fun actionGlobalFeedCountryChooserFragment(): NavDirections = NavGraphSettingsDirections.actionGlobalFeedCountryChooserFragment()

        fun actionGlobalImageViewerFragment(): NavDirections = NavGraphSettingsDirections.actionGlobalImageViewerFragment()

        /**
         * isFromNewsHeader defaults to false, so callers can leave it out, and the value is passed
         * through unchanged.
         */
        fun actionGlobalNewsSettingsFragment(isFromNewsHeader: Boolean = false): NavDirections =
            NavGraphSettingsDirections.actionGlobalNewsSettingsFragment(isFromNewsHeader)

        fun actionGlobalNoAdsInAppsFragment(): NavDirections = NavGraphSettingsDirections.actionGlobalNoAdsInAppsFragment()

        fun actionGlobalSettingsFragment(): NavDirections = NavGraphSettingsDirections.actionGlobalSettingsFragment()
    }
}
