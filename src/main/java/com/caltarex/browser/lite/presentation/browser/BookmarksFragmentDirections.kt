/*
 * Gives the bookmarks screen the global navigation actions by forwarding each call unchanged to
 * NavGraphSettingsDirections. Because the constructor is private, the companion functions are the
 * only way in.
 */
package com.caltarex.browser.lite.presentation.browser

import androidx.navigation.NavDirections
import com.caltarex.browser.lite.NavGraphSettingsDirections

class BookmarksFragmentDirections private constructor() {
    companion object {
        fun actionGlobalFeedCountryChooserFragment(): NavDirections =
            NavGraphSettingsDirections.actionGlobalFeedCountryChooserFragment()

        fun actionGlobalImageViewerFragment(): NavDirections =
            NavGraphSettingsDirections.actionGlobalImageViewerFragment()

        fun actionGlobalSettingsFragment(): NavDirections =
            NavGraphSettingsDirections.actionGlobalSettingsFragment()

        /**
         * Callers that pass no argument get false, and the value goes straight through to the
         * global action.
         */
        fun actionGlobalNewsSettingsFragment(
            isFromNewsHeader: Boolean = false
        ): NavDirections =
            NavGraphSettingsDirections.actionGlobalNewsSettingsFragment(isFromNewsHeader)

        fun actionGlobalAlohaVpnCrossPromoFragment(): NavDirections =
            NavGraphSettingsDirections.actionGlobalAlohaVpnCrossPromoFragment()

        fun actionGlobalNoAdsInAppsFragment(): NavDirections =
            NavGraphSettingsDirections.actionGlobalNoAdsInAppsFragment()
    }
}
