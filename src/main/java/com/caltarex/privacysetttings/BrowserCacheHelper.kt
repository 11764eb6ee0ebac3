/*
 * Contract for clearing browser cache, given an activity's Context.
 */
package com.caltarex.privacysetttings

import android.content.Context

interface BrowserCacheHelper {
    fun clearBrowserCache(activityContext: Context)
}
