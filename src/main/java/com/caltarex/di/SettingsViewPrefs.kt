/*
 * Interface that decides whether settings menu indicators show and records which named features
 * were consumed.
 */
package com.caltarex.di

interface SettingsViewPrefs {
    fun isNeedToShowNewFeatureMenuIndicator(): Boolean
    fun isNeedToShowOnSettingsMenuItem(): Boolean
    fun isFeatureConsumed(featureName: String): Boolean
    fun notifyFeatureConsumed(featureName: String)
    fun notifyMainMenuIndicatorClicked()
}
