/*
 * Offers this fragment a static-style route into the settings graph's global actions. With the
 * constructor private, only the companion functions are usable, and each one passes straight
 * through to its NavGraphSettingsDirections counterpart, returning the same NavDirections it gets
 * back.
 */
package com.caltarex.browser.lite.presentation.settings

import androidx.navigation.NavDirections
import com.caltarex.browser.lite.NavGraphSettingsDirections

class NewsCountrySettingsFragmentDirections private constructor() {
  companion object {
    /**
     * A call without the flag forwards false to the graph action.
     */
    public fun actionGlobalNewsSettingsFragment(isFromNewsHeader: Boolean = false):
        NavDirections = NavGraphSettingsDirections.actionGlobalNewsSettingsFragment(isFromNewsHeader)

    public fun actionGlobalAlohaVpnCrossPromoFragment(): NavDirections =
        NavGraphSettingsDirections.actionGlobalAlohaVpnCrossPromoFragment()

    public fun actionGlobalFeedCountryChooserFragment(): NavDirections =
        NavGraphSettingsDirections.actionGlobalFeedCountryChooserFragment()

    public fun actionGlobalImageViewerFragment(): NavDirections =
        NavGraphSettingsDirections.actionGlobalImageViewerFragment()

    public fun actionGlobalNoAdsInAppsFragment(): NavDirections =
        NavGraphSettingsDirections.actionGlobalNoAdsInAppsFragment()

    public fun actionGlobalSettingsFragment(): NavDirections =
        NavGraphSettingsDirections.actionGlobalSettingsFragment()
  }
}
