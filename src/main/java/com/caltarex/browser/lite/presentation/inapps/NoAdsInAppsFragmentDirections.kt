/*
 * Exposes the settings graph's global navigation actions under this fragment's name, so a caller
 * here can build NavDirections without reaching into NavGraphSettingsDirections. Each function
 * only forwards to the matching graph action. The private constructor leaves the companion
 * functions as the only way in.
 */
package com.caltarex.browser.lite.presentation.inapps

import androidx.navigation.NavDirections
import com.caltarex.browser.lite.NavGraphSettingsDirections

@Suppress("UNUSED_EXPRESSION", "UnusedImport")
class NoAdsInAppsFragmentDirections private constructor() {
  companion object {
    /**
     * isFromNewsHeader defaults to false, so callers that omit it get the plain settings entry.
     */
    fun actionGlobalNewsSettingsFragment(isFromNewsHeader: Boolean = false): NavDirections =
        NavGraphSettingsDirections.actionGlobalNewsSettingsFragment(isFromNewsHeader)

    fun actionGlobalSettingsFragment(): NavDirections =
        NavGraphSettingsDirections.actionGlobalSettingsFragment()

    fun actionGlobalAlohaVpnCrossPromoFragment(): NavDirections =
        NavGraphSettingsDirections.actionGlobalAlohaVpnCrossPromoFragment()

    fun actionGlobalNoAdsInAppsFragment(): NavDirections =
        NavGraphSettingsDirections.actionGlobalNoAdsInAppsFragment()

    fun actionGlobalFeedCountryChooserFragment(): NavDirections =
        NavGraphSettingsDirections.actionGlobalFeedCountryChooserFragment()

    fun actionGlobalImageViewerFragment(): NavDirections =
        NavGraphSettingsDirections.actionGlobalImageViewerFragment()
  }
}
