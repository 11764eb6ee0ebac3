package com.caltarex.browser.lite.presentation.launcher

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.caltarex.browser.lite.BuildConfig
import com.caltarex.browser.lite.presentation.deeplink.DeepLinkResult
import com.caltarex.browser.lite.presentation.main.MainActivity
import com.caltarex.browser.lite.presentation.update.AvailableUpdateActivity
import com.caltarex.common.managers.update.UpdateManager
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.settings.PrivacySettings
import com.caltarex.loggers.log
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.install.model.InstallStatus
import com.ioc.Dependency
import javax.inject.Inject

@Dependency
class MainActivityStarter @Inject constructor(
    private val privacySettings: PrivacySettings,
    private val preferences: AlohaBrowserPreferences,
    private val updateManager: UpdateManager
) {
    var isFirstRun = false

    fun launchAvailableUpdateActivity(activity: Activity) {
        activity.startActivity(Intent(activity, AvailableUpdateActivity::class.java))
        activity.finish()
    }

    fun startMainActivity(
        currentActivity: Activity,
        deepLinkResult: DeepLinkResult? = null,
        afterSkippedUpdate: Boolean = false
    ) {
        val storedAppUpdateIsAvailable = preferences.isAppUpdateAvailable

        // The stored update is skipped when the caller already skipped it, when none is stored, or
        // when its version code is at or below the running build, so only a stored code above the
        // running build triggers a status check.
        if (afterSkippedUpdate || !storedAppUpdateIsAvailable || preferences.availableAppUpdateVersionCode <= BuildConfig.VERSION_CODE) {
            //User has no stored update or app has been updated since then
            openMainActivity(currentActivity, deepLinkResult)
        } else {
            //User has a stored update. Checking its current status.
            updateManager.appUpdateManager.appUpdateInfo
                .addOnSuccessListener { info: AppUpdateInfo ->
                    //If the update is already downloaded, show the update screen.
                    if (info.installStatus() == InstallStatus.DOWNLOADED) {
                        log("Status is DOWNLOADED, launch app update activity", "UPDATE")
                        // Replaces the current activity with the update screen and does not open
                        // MainActivity.
                        launchAvailableUpdateActivity(currentActivity)
                    } else {
                        // Any status other than DOWNLOADED clears the stored flag, so the next
                        // launch takes the direct path without checking again.
                        preferences.isAppUpdateAvailable = false
                        log("Status is ${info.installStatus()}, start main activity", "UPDATE")
                        openMainActivity(currentActivity, deepLinkResult)
                    }
                }
                .addOnFailureListener { exception ->
                    preferences.isAppUpdateAvailable = false
                    log("FAILURE, exception = ${exception.message}", "UPDATE")
                    exception.printStackTrace()
                    openMainActivity(currentActivity, deepLinkResult)
                }
        }
    }

    fun openMainActivity(activity: Activity, result: DeepLinkResult?) {
        // Passcode users have both hints marked as shown before MainActivity opens.
        if (privacySettings.isUsePasscode) {
            //Passcode users get these hints marked as already shown.
            preferences.apply {
                isSecureDownloadsSnackShown = true
                isPrivateModePasscodeButtonShown = true
            }
        }

        val redirectLink = result?.redirectLink
        val videoUrl = result?.videoUrl

        val intent = Intent(activity, MainActivity::class.java)

        if (redirectLink != null) {
            // A deep link redirect becomes the intent data; when the result is null, neither the
            // data nor the video extra is set.
            intent.data = Uri.parse(redirectLink)
        }
        if (videoUrl != null) {
            intent.putExtra(MainActivity.INTENT_EXTRA_VIDEO_TO_DOWNLOAD, videoUrl)
        }

        activity.startActivity(intent)
        // Finishing the current activity removes it from the back stack, so Back from MainActivity
        // does not return to it.
        activity.finish()
    }
}
