/*
 * Publishes activity pause and resume events as integer statuses on a BehaviorSubject, which hands
 * its latest status to each new subscriber; the other lifecycle callbacks do nothing.
 */
package com.caltarex.common.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

object ActivityLifecycleNotifier : Application.ActivityLifecycleCallbacks {
    /**
     * Holds no value until the first pause or resume, so earlier subscribers receive nothing until
     * then.
     */
    val activityStatusSubject: Subject<Int> = BehaviorSubject.create()

    const val STATUS_RESUMED = 0
    const val STATUS_PAUSED = 1

    override fun onActivityPaused(activity: Activity) {
        activityStatusSubject.onNext(STATUS_PAUSED)
    }

    override fun onActivityResumed(activity: Activity) {
        activityStatusSubject.onNext(STATUS_RESUMED)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

}
