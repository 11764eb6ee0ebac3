/*
 * Lists the navigation actions available from the privacy settings screen. The global actions
 * forward to NavGraphSettingsDirections. Only the trusted-websites action is defined here, as a
 * bare action id.
 */
package com.caltarex.browser.lite.presentation.settings

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.caltarex.browser.lite.NavGraphSettingsDirections
import com.caltarex.browser.lite.R

/**
 * The private constructor leaves the companion's functions as the only way to use this class.
 */
class PrivacySettingsFragmentDirections private constructor() {
    companion object {
        fun actionGlobalNewsSettingsFragment(isFromNewsHeader: Boolean = false) = NavGraphSettingsDirections.actionGlobalNewsSettingsFragment(isFromNewsHeader)

        fun actionGlobalAlohaVpnCrossPromoFragment() = NavGraphSettingsDirections.actionGlobalAlohaVpnCrossPromoFragment()

        fun actionGlobalFeedCountryChooserFragment() = NavGraphSettingsDirections.actionGlobalFeedCountryChooserFragment()

        fun actionGlobalImageViewerFragment() = NavGraphSettingsDirections.actionGlobalImageViewerFragment()

        fun actionGlobalNoAdsInAppsFragment() = NavGraphSettingsDirections.actionGlobalNoAdsInAppsFragment()

        fun actionGlobalSettingsFragment() = NavGraphSettingsDirections.actionGlobalSettingsFragment()

        /**
         * Carries no arguments, so the destination receives an empty Bundle;
         * PrivacySettingsFragment passes this to safeNavigate.
         */
        fun actionPrivacySettingsFragmentToTrustedWebsitesFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_privacySettingsFragment_to_trustedWebsitesFragment)
    }
}
