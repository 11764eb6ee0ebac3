/*
 * Counts app sessions by calling incrementSession when an activity starts. The one start that
 * follows the creation of any activity not named MainActivity is not counted.
 */
package com.caltarex.common.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.caltarex.di.SessionsCounter

class SessionActivityLifecycle(
    private val sessionsCounter: SessionsCounter
) : Application.ActivityLifecycleCallbacks {

    private var skipNextSession = false

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // The match is on the simple class name. For example, creating a SettingsActivity sets the
        // flag, so its start only clears the flag, and the next start increments the count.
        if (activity::class.java.simpleName == "MainActivity") return
        skipNextSession = true
    }

    override fun onActivityStarted(activity: Activity) {
        if (skipNextSession) {
            skipNextSession = false
            return
        }
        sessionsCounter.incrementSession()
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {

    }
}
