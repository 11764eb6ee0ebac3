/*
 * Decides whether to announce a newer build by comparing the config's latest version code for the
 * current store with the installed version code. A stored check timestamp throttles this, so
 * within seven days of it the answer is false. The timestamp is written only when a newer version
 * is found.
 */
package com.caltarex.common.utils.checks

import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.di.ApplicationConfigProvider
import com.caltarex.di.BuildConfigInfoProvider
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class BuildCheck(
    val preferences: AlohaBrowserPreferences,
    val configProvider: ApplicationConfigProvider,
    val buildConfigInfoProvider: BuildConfigInfoProvider
) {

    /**
     * This compares whole epoch days, so a check on day 100 and now on day 106 gives 6 and still
     * counts as recent. abs makes a future timestamp count as recent too.
     */
    private fun isBrowserUpdateCheckedRecently(): Boolean {
        val lastCheckTimeMs = preferences.lastBrowserUpdateCheckTime
        val currentDay = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis())
        val lastCheckDay = TimeUnit.MILLISECONDS.toDays(lastCheckTimeMs)
        val daysDifference = abs(currentDay - lastCheckDay)
        return daysDifference < 7
    }

    fun isNewVersionAvailable(): Boolean {
        if (isBrowserUpdateCheckedRecently()) return false
        // A store with no versions entry yields false.
        return configProvider.provideConfig().versions[buildConfigInfoProvider.getAmplitudeStore()]?.let { versions ->
            (versions.latestVersionCode > buildConfigInfoProvider.getVersionCode()).also {
                if (it) {
                    preferences.lastBrowserUpdateCheckTime = System.currentTimeMillis()
                }
            }
        } ?: false
    }
}
