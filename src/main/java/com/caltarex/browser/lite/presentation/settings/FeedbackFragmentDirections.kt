/*
 * Exposes the settings graph's global actions under this fragment's name for its navigation calls.
 * No instance can be made because the constructor is private; every companion function just
 * delegates to the NavGraphSettingsDirections function of the same name and returns that
 * NavDirections as is.
 */
package com.caltarex.browser.lite.presentation.settings

import androidx.navigation.NavDirections
import com.caltarex.browser.lite.NavGraphSettingsDirections

class FeedbackFragmentDirections private constructor() {
  companion object {
    /**
     * When called with no argument, isFromNewsHeader is sent as false.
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
