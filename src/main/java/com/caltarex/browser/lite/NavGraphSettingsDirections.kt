/*
 * Builds the NavDirections for the settings graph's global actions. Actions without arguments are
 * ActionOnlyNavDirections around their action id. The news settings action carries the
 * isFromNewsHeader flag in its arguments Bundle.
 */
package com.caltarex.browser.lite

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

/**
 * The global actions of the nav_graph_settings graph.
 */
class NavGraphSettingsDirections private constructor() {
    /**
     * As a data class, two directions with the same flag compare equal.
     */
    private data class ActionGlobalNewsSettingsFragment(val isFromNewsHeader: Boolean = false) : NavDirections {
        override fun getActionId(): Int = R.id.action_global_newsSettingsFragment

        /**
         * A new Bundle is built on each call. The flag is stored under isFromNewsHeader and is
         * false when the caller omits it.
         */
        override fun getArguments(): Bundle = Bundle().apply { putBoolean("isFromNewsHeader", isFromNewsHeader) }
    }

    companion object {
        fun actionGlobalFeedCountryChooserFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_global_feedCountryChooserFragment)

        fun actionGlobalImageViewerFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_global_imageViewerFragment)

        fun actionGlobalSettingsFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_global_settingsFragment)

        fun actionGlobalNewsSettingsFragment(isFromNewsHeader: Boolean = false): NavDirections =
            ActionGlobalNewsSettingsFragment(isFromNewsHeader)

        fun actionGlobalAlohaVpnCrossPromoFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_global_alohaVpnCrossPromoFragment)

        fun actionGlobalNoAdsInAppsFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_global_noAdsInAppsFragment)
    }
}
