/*
 * Feeds Play Core install states into the UpdateManager singleton and checks the effects. A
 * downloaded update sets the app-update-available preference and posts a notification, and an
 * installed one clears the preference. state builds a minimal InstallState in which only the
 * status varies, with zero bytes and error code 0. The teardown clears the update manager and the
 * preference singletons, so the flag does not carry over.
 */
package com.caltarex.common.managers.update

import android.app.NotificationManager
import com.caltarex.browser.lite.services.AlohaStringProviderSingleton
import com.caltarex.common.SharedPreferencesProviderImplSingleton
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton
import com.caltarex.common.utils.PreferencesSingleton
import com.caltarex.common.utils.notification.NotificationChannelsHelper
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.model.InstallStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateManagerTest {

    @After
    fun clearSingletons() {
        UpdateManagerSingleton.onCleared()
        AlohaStringProviderSingleton.onCleared()
        AlohaBrowserPreferencesSingleton.onCleared()
        PreferencesSingleton.onCleared()
        SharedPreferencesProviderImplSingleton.onCleared()
    }

    private fun state(status: Int) = object : InstallState() {
        override fun installStatus() = status
        override fun installErrorCode() = 0
        override fun bytesDownloaded() = 0L
        override fun totalBytesToDownload() = 0L
        override fun packageName() = "com.caltarex.browser.lite"
    }

    @Test
    fun aDownloadedUpdateIsKeptAndAnnouncedUntilInstalled() {
        val updateManager = UpdateManagerSingleton.get()
        updateManager.onStateUpdate(state(InstallStatus.DOWNLOADED))

        assertTrue(AlohaBrowserPreferencesSingleton.get().isAppUpdateAvailable)
        val notificationManager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)!!
        // The notification is looked up under id 700, and the test expects it to be posted there.
        val notification = shadowOf(notificationManager).getNotification(700)
        assertEquals(NotificationChannelsHelper.CHANNEL_ID_UPDATES, notification.channelId)
        // The updates channel must already be registered, at high importance, by the time the
        // notification is posted.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notificationManager.getNotificationChannel(notification.channelId).importance)
        // The notification's pending intent must open the available-update screen, checked by
        // class name on its saved intent.
        assertEquals(
            "com.caltarex.browser.lite.presentation.update.AvailableUpdateActivity",
            shadowOf(notification.contentIntent).savedIntent.component!!.className
        )

        // INSTALLED turns the flag back off. The notification itself is not checked again.
        updateManager.onStateUpdate(state(InstallStatus.INSTALLED))
        assertFalse(AlohaBrowserPreferencesSingleton.get().isAppUpdateAvailable)
    }
}
