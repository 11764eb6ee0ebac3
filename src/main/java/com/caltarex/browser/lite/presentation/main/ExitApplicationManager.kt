package com.caltarex.browser.lite.presentation.main

import android.app.Activity
import com.caltarex.browser.lite.presentation.tabs.TabsManagerSingleton
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton
import com.caltarex.common.settings.PrivacySettings

/**
 * Leaves the app: the tabs set to close on exit are dropped, private mode is left, and the task
 * goes from the recent apps when the privacy settings ask for it.
 */
object ExitApplicationManager {
    fun manageExit(activity: Activity, privacySettings: PrivacySettings) {
        TabsManagerSingleton.get().onDestroy(AlohaBrowserPreferencesSingleton.get())
        privacySettings.setIncognitoQuietly(false)
        if (privacySettings.hideFromRecentApps()) {
            activity.finishAndRemoveTask()
        } else {
            activity.finish()
        }
    }
}
