/*
 * Reads the stored launch counter and tests it against an exact count.
 */
package com.caltarex.common.utils.checks

import com.caltarex.common.preferences.AlohaBrowserPreferences

fun getAppStartedTimes(preferences: AlohaBrowserPreferences) =
    preferences.launchNumberForDefaultBrowser

/**
 * This is true only while the counter equals count, not after it has passed it.
 */
fun isAppStartedTimes(preferences: AlohaBrowserPreferences, count: Int): Boolean {
    val startedTimes = getAppStartedTimes(preferences)
    return startedTimes == count
}
