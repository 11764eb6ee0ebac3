package com.caltarex.browser.lite

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.mopub.network.LocalMoPubRequests
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the program as a launcher does: the manifest's launcher activity, then each activity it
 * hands off to, until none follows. Used by Start and by the tests that run from the program's start.
 */
object ProgramStart {

    /**
     * Returns the last started activity, resumed, or the first of the class given; an intent given
     * replaces the launcher's own.
     */
    fun launch(startIntent: Intent? = null, until: Class<out Activity>? = null): Activity {
        val application = RuntimeEnvironment.getApplication()
        // granted on install, as a device does for the manifest's normal permissions
        shadowOf(application).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
        LocalMoPubRequests.route(application.getString(R.string.api_endpoint))
        var intent: Intent? = startIntent ?: application.packageManager.getLaunchIntentForPackage(application.packageName)
        var activity: Activity? = null
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
            println("start: ${activityClass.name}")
            activity = Robolectric.buildActivity(activityClass, intent).setup().get()
            intent = if (activityClass == until) null else nextStartedActivity()
        }
        return activity!!
    }

    /** Lets the main looper and background work run until an activity is started, for up to 30 s. */
    private fun nextStartedActivity(): Intent? {
        val application = RuntimeEnvironment.getApplication()
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(application).nextStartedActivity?.let { return it }
            Thread.sleep(100)
        }
        return null
    }
}
