/*
 * Global navigation actions for the trusted websites screen, each forwarding to the matching
 * NavGraphSettingsDirections call so callers can navigate from here without naming the settings
 * graph.
 */
package com.caltarex.browser.lite.presentation.settings

import androidx.navigation.NavDirections
import com.caltarex.browser.lite.NavGraphSettingsDirections

/**
 * The private constructor leaves the companion functions as the only way to use this class.
 */
class TrustedWebsitesFragmentDirections private constructor() {
  companion object {
    fun actionGlobalSettingsFragment(): NavDirections =
        NavGraphSettingsDirections.actionGlobalSettingsFragment()

    fun actionGlobalNoAdsInAppsFragment(): NavDirections =
        NavGraphSettingsDirections.actionGlobalNoAdsInAppsFragment()

    fun actionGlobalFeedCountryChooserFragment(): NavDirections =
        NavGraphSettingsDirections.actionGlobalFeedCountryChooserFragment()

    fun actionGlobalAlohaVpnCrossPromoFragment(): NavDirections =
        NavGraphSettingsDirections.actionGlobalAlohaVpnCrossPromoFragment()

    fun actionGlobalImageViewerFragment(): NavDirections =
        NavGraphSettingsDirections.actionGlobalImageViewerFragment()

    /**
     * isFromNewsHeader defaults to false and is passed unchanged to the graph-level action.
     */
    fun actionGlobalNewsSettingsFragment(isFromNewsHeader: Boolean = false): NavDirections =
        NavGraphSettingsDirections.actionGlobalNewsSettingsFragment(isFromNewsHeader)
  }
}
