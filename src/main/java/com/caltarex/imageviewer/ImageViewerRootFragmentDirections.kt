/*
 * Exposes global navigation actions for this fragment. Each function delegates to the matching
 * NavGraphSettingsDirections function and returns its NavDirections unchanged. The private
 * constructor means it is used only through the companion functions.
 */
package com.caltarex.imageviewer

import androidx.navigation.NavDirections
import com.caltarex.browser.lite.NavGraphSettingsDirections

class ImageViewerRootFragmentDirections private constructor() {
  companion object {
    fun actionGlobalAlohaVpnCrossPromoFragment(): NavDirections =
        NavGraphSettingsDirections.actionGlobalAlohaVpnCrossPromoFragment()

    fun actionGlobalFeedCountryChooserFragment(): NavDirections =
        NavGraphSettingsDirections.actionGlobalFeedCountryChooserFragment()

    fun actionGlobalImageViewerFragment(): NavDirections =
        NavGraphSettingsDirections.actionGlobalImageViewerFragment()

    /**
     * isFromNewsHeader defaults to false and is passed through unchanged.
     */
    fun actionGlobalNewsSettingsFragment(isFromNewsHeader: Boolean = false): NavDirections =
        NavGraphSettingsDirections.actionGlobalNewsSettingsFragment(isFromNewsHeader)

    fun actionGlobalNoAdsInAppsFragment(): NavDirections =
        NavGraphSettingsDirections.actionGlobalNoAdsInAppsFragment()

    fun actionGlobalSettingsFragment(): NavDirections =
        NavGraphSettingsDirections.actionGlobalSettingsFragment()
  }
}
