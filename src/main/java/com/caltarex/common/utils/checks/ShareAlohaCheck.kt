/*
 * Returns true on launch 10 and on every 15th launch after it, unless sharing was completed.
 */
package com.caltarex.common.utils.checks

import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.ioc.Dependency
import javax.inject.Inject

@Dependency
class ShareAlohaCheck @Inject constructor(
    val preferences: AlohaBrowserPreferences
) {

    private fun isShareAlohaCompleted() = preferences.isShareAlohaWithFriendsComplete

    fun isNeedShowDialog(): Boolean = if (isShareAlohaCompleted()) false
    else {
        val appStartedTimes = getAppStartedTimes(preferences)
        when {
            // Counts such as 25 and 40 pass the next test, since (25 - 10) % 15 is 0.
            appStartedTimes == 10 -> true
            (appStartedTimes - 10) % 15 == 0 -> true
            else -> false
        }
    }
}
