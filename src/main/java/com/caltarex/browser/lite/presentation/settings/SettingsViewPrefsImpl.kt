/*
 * Stores the new-feature indicator state in Preferences as booleans: one flag for the main-menu
 * indicator, and one per feature name under a shared prefix. The menu indicator shows only while
 * it has not been clicked and some listed feature is unconsumed. The settings item shows while any
 * listed feature is unconsumed.
 */
package com.caltarex.browser.lite.presentation.settings

import com.caltarex.common.utils.Preferences
import com.caltarex.di.SettingsViewPrefs
import com.ioc.Dependency
import javax.inject.Singleton

/**
 * Remembers which new features the user has seen, so the menu's "new" indicator shows until then.
 */
@Dependency
@Singleton
class SettingsViewPrefsImpl(private val preferences: Preferences) : SettingsViewPrefs {

    companion object {
        const val PREFS_KEY_MAIN_MENU_INDICATOR_CLICKED = "mainMenuIndicatorClicked"
        /**
         * A feature named tabs is stored under the key featureConsumed_tabs.
         */
        const val PREFS_KEY_FEATURE_CONSUMED_PREFIX = "featureConsumed_"

        /**
         * The features announced with the indicator; none in this build.
         */
        val newFeatures = emptyList<String>()
    }

    override fun isNeedToShowNewFeatureMenuIndicator(): Boolean =
        !preferences.getBoolean(PREFS_KEY_MAIN_MENU_INDICATOR_CLICKED) && isNeedToShowOnSettingsMenuItem()

    /**
     * With newFeatures empty, any returns false, so neither indicator shows, whatever flags are
     * stored.
     */
    override fun isNeedToShowOnSettingsMenuItem(): Boolean = newFeatures.any { !isFeatureConsumed(it) }

    override fun isFeatureConsumed(featureName: String): Boolean =
        preferences.getBoolean(PREFS_KEY_FEATURE_CONSUMED_PREFIX + featureName)

    override fun notifyFeatureConsumed(featureName: String) {
        preferences.putBoolean(PREFS_KEY_FEATURE_CONSUMED_PREFIX + featureName, true)
    }

    override fun notifyMainMenuIndicatorClicked() {
        preferences.putBoolean(PREFS_KEY_MAIN_MENU_INDICATOR_CLICKED, true)
    }
}
