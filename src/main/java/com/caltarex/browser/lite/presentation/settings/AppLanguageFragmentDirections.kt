/*
 * Gives this fragment's navigation code a per-screen entry point to the settings graph's global
 * actions. The private constructor blocks instances, so callers use the companion functions, each
 * of which only forwards to the matching NavGraphSettingsDirections factory and returns its
 * NavDirections unchanged.
 */
package com.caltarex.browser.lite.presentation.settings

import androidx.navigation.NavDirections
import com.caltarex.browser.lite.NavGraphSettingsDirections

class AppLanguageFragmentDirections private constructor() {
  companion object {
    /**
     * Omitting the argument passes false to the shared action.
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
