/*
 * Decides whether to show a set-as-default-browser dialog and exposes a one-shot settings flag.
 * The dialog check chains short-circuit conditions over stored flags, a cancel timestamp and a
 * remote config switch, writing flags along the way.
 */
package com.caltarex.common.utils.checks

import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.di.ApplicationConfigProvider
import com.ioc.Dependency
import javax.inject.Inject

@Dependency
class SetAsDefaultCheck @Inject constructor(
    val preferences: AlohaBrowserPreferences,
    val configProvider: ApplicationConfigProvider
) {

    private fun isSetDefaultDialogCancelledOverMonthAgo(): Boolean {
        val isShown = preferences.isSetDefaultBrowserDialogShownAfterOneMonth
        if (isShown) return false

        // 2_592_000_000 ms is 30 days; once exceeded, the one-month flag is set and later calls
        // return false.
        return (System.currentTimeMillis() - preferences.defaultBrowserDialogCancelDate > 2_592_000_000).also {
            if (it) {
                preferences.isSetDefaultBrowserDialogShownAfterOneMonth = true
            }
        }
    }

    private fun isSetDefaultDialogShown() =
        preferences.isSetDefaultBrowserDialogShown

    fun isNeedShowDialog() =
        isAppStartedTimes(preferences, 5) && !isSetDefaultDialogShown() &&
                isSetDefaultDialogCancelledOverMonthAgo() &&
                configProvider.provideConfig().showDefaultBrowserPopup.also {
                    preferences.isSetDefaultBrowserDialogShown = true
                }

    /**
     * Returns the stored flag and clears it, so a second call returns false.
     */
    fun isUserSentToSettingsToResetDefaultBrowser(): Boolean {
        return preferences.isUserSentToSettingsToResetDefaultBrowser.also {
            preferences.isUserSentToSettingsToResetDefaultBrowser = false
        }
    }
}
