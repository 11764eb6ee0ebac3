/*
 * Builds the NavDirections used from the browser screen. The three browser-local actions wrap a
 * resource id in ActionOnlyNavDirections, so they carry no arguments. The global actions forward
 * to NavGraphSettingsDirections in the same way BookmarksFragmentDirections does, so both screens
 * reach identical destinations. The private constructor leaves the companion functions as the only
 * entry points.
 */
package com.caltarex.browser.lite.presentation.browser

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.caltarex.browser.lite.NavGraphSettingsDirections

class BrowserFragmentDirections private constructor() {
    companion object {
        /**
         * ActionOnlyNavDirections holds only the action id and returns an empty arguments bundle.
         */
        fun actionBrowserFragmentToTabsFragment(): NavDirections = ActionOnlyNavDirections(
            com.caltarex.browser.lite.R.id.action_browserFragment_to_tabsFragment
        )

        fun actionBrowserFragmentToHistoriesFragment(): NavDirections = ActionOnlyNavDirections(
            com.caltarex.browser.lite.R.id.action_browserFragment_to_historiesFragment
        )

        /**
         * This is the same action id that BottomBarMenuListenerImpl.onBookmarksClicked passes
         * directly to safeNavigate.
         */
        fun actionBrowserFragmentToBookmarksFragment(): NavDirections = ActionOnlyNavDirections(
            com.caltarex.browser.lite.R.id.action_browserFragment_to_bookmarksFragment
        )

        fun actionGlobalFeedCountryChooserFragment(): NavDirections =
            NavGraphSettingsDirections.actionGlobalFeedCountryChooserFragment()

        fun actionGlobalImageViewerFragment(): NavDirections =
            NavGraphSettingsDirections.actionGlobalImageViewerFragment()

        fun actionGlobalSettingsFragment(): NavDirections =
            NavGraphSettingsDirections.actionGlobalSettingsFragment()

        /**
         * isFromNewsHeader defaults to false and is the only argument any action here forwards.
         */
        fun actionGlobalNewsSettingsFragment(
            isFromNewsHeader: Boolean = false
        ): NavDirections = NavGraphSettingsDirections.actionGlobalNewsSettingsFragment(isFromNewsHeader)

        fun actionGlobalAlohaVpnCrossPromoFragment(): NavDirections =
            NavGraphSettingsDirections.actionGlobalAlohaVpnCrossPromoFragment()

        fun actionGlobalNoAdsInAppsFragment(): NavDirections =
            NavGraphSettingsDirections.actionGlobalNoAdsInAppsFragment()
    }
}
