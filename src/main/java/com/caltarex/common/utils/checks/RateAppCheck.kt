/*
 * Decides once whether to show a rate-app dialog: never for Chinese-store builds or after it was
 * shown, otherwise only when the launch counter is exactly 20.
 */
package com.caltarex.common.utils.checks

import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.di.BuildConfigInfoProvider
import com.ioc.Dependency
import javax.inject.Inject

@Dependency
class RateAppCheck @Inject constructor(
    val preferences: AlohaBrowserPreferences,
    val buildConfigInfoProvider: BuildConfigInfoProvider
) {

    private fun isRateAppDialogAlreadyShown() =
        preferences.isRateAppDialogShown

    fun isNeedShowDialog() = when {
        buildConfigInfoProvider.isChineseStoreBuild() -> false
        isRateAppDialogAlreadyShown() -> false
        else -> {
            val startedTimes = isAppStartedTimes(preferences, 20)
            // The flag is set as soon as the check passes, so later calls return false.
            if (startedTimes) {
                preferences.isRateAppDialogShown = true
            }
            startedTimes
        }
    }
}
