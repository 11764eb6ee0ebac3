/*
 * Builds the NavDirections for each move out of the main settings screen. Actions that take a flag
 * use private data classes that report a fixed action id and pack the flag into a new Bundle.
 * Actions without arguments use ActionOnlyNavDirections. Global actions are forwarded to
 * NavGraphSettingsDirections.
 */
package com.caltarex.browser.lite.presentation.settings

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.caltarex.browser.lite.NavGraphSettingsDirections
import com.caltarex.browser.lite.R

class SettingsFragmentDirections private constructor() {
    /**
     * The key written here must match the one PrivacySettingsFragmentArgs.fromBundle reads. Under
     * any other key the flag arrives as false without any error.
     */
    private data class ActionSettingsFragmentToPrivacySettingsFragment(
        val scrollToHttpsSettings: Boolean = false
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_settingsFragment_to_privacySettingsFragment

        override fun getArguments(): Bundle {
            // A fresh Bundle is built on each call, so changing one result does not affect later
            // navigations.
            val result = Bundle()
            result.putBoolean("scrollToHttpsSettings", this.scrollToHttpsSettings)
            return result
        }
    }

    /**
     * Has the same shape as the privacy action but carries isFromNewsHeader instead.
     */
    private data class ActionSettingsFragmentToNewsSettingsFragment(
        val isFromNewsHeader: Boolean = false
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_settingsFragment_to_newsSettingsFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putBoolean("isFromNewsHeader", this.isFromNewsHeader)
            return result
        }
    }

    companion object {
        /**
         * Forwarding keeps the global actions identical whichever screen's Directions class a
         * caller uses.
         */
        fun actionGlobalNewsSettingsFragment(isFromNewsHeader: Boolean = false) = NavGraphSettingsDirections.actionGlobalNewsSettingsFragment(isFromNewsHeader)

        fun actionGlobalAlohaVpnCrossPromoFragment() = NavGraphSettingsDirections.actionGlobalAlohaVpnCrossPromoFragment()

        fun actionGlobalFeedCountryChooserFragment() = NavGraphSettingsDirections.actionGlobalFeedCountryChooserFragment()

        fun actionGlobalImageViewerFragment() = NavGraphSettingsDirections.actionGlobalImageViewerFragment()

        fun actionGlobalNoAdsInAppsFragment() = NavGraphSettingsDirections.actionGlobalNoAdsInAppsFragment()

        fun actionGlobalSettingsFragment() = NavGraphSettingsDirections.actionGlobalSettingsFragment()

        fun actionSettingsFragmentToAppLanguageFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_settingsFragment_to_appLanguageFragment)

        fun actionSettingsFragmentToFeedCountryChooserFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_settingsFragment_to_feedCountryChooserFragment)

        fun actionSettingsFragmentToFeedbackFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_settingsFragment_to_feedbackFragment)

        fun actionSettingsFragmentToNewsSettingsFragment(isFromNewsHeader: Boolean = false): NavDirections =
            ActionSettingsFragmentToNewsSettingsFragment(isFromNewsHeader)

        /**
         * Example: passing true yields a Bundle with scrollToHttpsSettings set to true. fromBundle
         * turns this back into true, so PrivacySettingsFragment.onStart calls
         * scrollToHttpsSettings. Omitting the argument sends false and the screen opens at the
         * top.
         */
        fun actionSettingsFragmentToPrivacySettingsFragment(scrollToHttpsSettings: Boolean =
                false): NavDirections = ActionSettingsFragmentToPrivacySettingsFragment(scrollToHttpsSettings)
    }
}
