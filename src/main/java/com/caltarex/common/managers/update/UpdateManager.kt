/*
 * Drives a flexible in-app update through Play Core and tracks when its download finishes.
 * checkAvailableUpdate queries update info at most once per process and starts the flexible flow
 * when an update is allowed and none is already downloaded. After the user accepts,
 * onUpdateAccepted attaches this object to a lifecycle, so the install-state listener is
 * registered on resume and removed on pause. onStateUpdate records a finished download in
 * preferences and posts a notification. completeUpdate then installs it.
 */
package com.caltarex.common.managers.update

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.utils.notification.NotificationIdFactory
import com.caltarex.di.ApplicationContextProvider
import com.caltarex.loggers.log
import com.crashlytics.android.Crashlytics
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import javax.inject.Singleton

@Singleton
class UpdateManager(
    private val applicationContextProvider: ApplicationContextProvider,
    private val alohaBrowserPreferences: AlohaBrowserPreferences,
    private val updateNotificationBuilder: UpdateNotificationBuilder
) : LifecycleObserver, InstallStateUpdatedListener {

    companion object {
        /**
         * Shared by all instances and never reset, so even a failed query is not retried in this
         * process.
         */
        private var updateCheckStarted = false
    }

    val appUpdateManager: AppUpdateManager by lazy {
        AppUpdateManagerFactory.create(applicationContextProvider.context())
    }

    /**
     * Set only by onUpdateAccepted; until then onResume registers nothing.
     */
    private var updateAccepted = false


    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPause() {
        // Paired with onResume: while paused, no install-state updates reach this object.
        appUpdateManager.unregisterListener(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onResume() {
        // If the owner is already resumed, adding the observer replays ON_RESUME, so registration
        // happens at once.
        if (updateAccepted) {
            appUpdateManager.registerListener(this)
        }
    }

    private fun showUpdateNotification() {
        try {
            val notification = updateNotificationBuilder.buildNotification()
            val notificationManager =
                applicationContextProvider.context().getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            notificationManager?.notify(
                NotificationIdFactory.getNotificationId(NotificationIdFactory.NotificationType.UPDATE),
                notification
            )
        } catch (e: Exception) {
            try {
                // A logging failure is swallowed too, so a notification error cannot crash the
                // caller.
                Crashlytics.logException(e)
            } catch (ignored: Exception) {
            }
            e.printStackTrace()
        }
    }

    fun checkAvailableUpdate(mainActivity: Activity) {
        // isAppUpdateAvailable stays true from DOWNLOADED until INSTALLED, so a downloaded but
        // uninstalled update blocks new flows.
        if (!updateCheckStarted && !alohaBrowserPreferences.isAppUpdateAvailable) {
            updateCheckStarted = true
            appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
                log("AppUpdateInfo: availability = ${appUpdateInfo.updateAvailability()}, install status = ${appUpdateInfo.installStatus()}, version code = ${appUpdateInfo.availableVersionCode()}", "UPDATE")
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    // The offered version code is saved before the flow starts, even if the user
                    // then declines.
                    alohaBrowserPreferences.availableAppUpdateVersionCode = appUpdateInfo.availableVersionCode()

                    appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        AppUpdateType.FLEXIBLE,
                        mainActivity,
                        19
                    )
                }
            }
        }
    }

    fun completeUpdate() {
        appUpdateManager.completeUpdate()
    }

    fun onUpdateAccepted(lifecycleOwner: LifecycleOwner) {
        val lifecycle = lifecycleOwner.lifecycle
        val lifecycleAtLeastResumed = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
        updateAccepted = true
        lifecycleOwner.lifecycle.addObserver(this)
    }

    override fun onStateUpdate(installState: InstallState) {
        if (installState != null) {
            log("AppUpdateInfo: install statate updated to ${installState.installStatus()}", "UPDATE")

            when (installState.installStatus()) {
                InstallStatus.DOWNLOADED -> {
                    // The flag blocks further checks and the notification prompts the user to
                    // install.
                    alohaBrowserPreferences.isAppUpdateAvailable = true
                    showUpdateNotification()
                }
                InstallStatus.INSTALLED -> {
                    // Clearing the flag lets checkAvailableUpdate run again in a later process.
                    alohaBrowserPreferences.isAppUpdateAvailable = false
                }
            }
        }
    }
}
