/*
 * Exposes the settings graph's global actions under this screen's name; each function forwards to
 * NavGraphSettingsDirections and returns its NavDirections unchanged.
 */
package com.caltarex.browser.lite.presentation.settings

import androidx.navigation.NavDirections
import com.caltarex.browser.lite.NavGraphSettingsDirections

/**
 * The private constructor leaves the companion functions as the only way to use this class.
 */
class NewsSettingsFragmentDirections private constructor() {
	companion object {
		/**
		 * The false default matches NewsSettingsFragmentArgs, so calling this without an argument
		 * opens the screen as not coming from the news header.
		 */
		fun actionGlobalNewsSettingsFragment(isFromNewsHeader: Boolean = false): NavDirections =
				NavGraphSettingsDirections.actionGlobalNewsSettingsFragment(isFromNewsHeader)

		fun actionGlobalAlohaVpnCrossPromoFragment(): NavDirections =
				NavGraphSettingsDirections.actionGlobalAlohaVpnCrossPromoFragment()

		fun actionGlobalFeedCountryChooserFragment(): NavDirections =
				NavGraphSettingsDirections.actionGlobalFeedCountryChooserFragment()

		fun actionGlobalImageViewerFragment(): NavDirections =
				NavGraphSettingsDirections.actionGlobalImageViewerFragment()

		fun actionGlobalNoAdsInAppsFragment(): NavDirections =
				NavGraphSettingsDirections.actionGlobalNoAdsInAppsFragment()

		fun actionGlobalSettingsFragment(): NavDirections =
				NavGraphSettingsDirections.actionGlobalSettingsFragment()
	}
}
