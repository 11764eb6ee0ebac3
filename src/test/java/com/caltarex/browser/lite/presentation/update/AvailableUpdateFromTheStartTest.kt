/*
 * Follows a flexible in-app update from offer to install, using LocalAppUpdates to play Play's
 * part. The first main window start shows Play's confirmation. Acceptance plus a finished download
 * store the update as available with its version code and post notification 700. Later starts, run
 * through ProgramStart, stop on the update screen. There, skipping goes on to MainActivity with
 * the postponed toast, and installing shows Play's install splash. After the install completes,
 * the next start clears the stored flag.
 */
package com.caltarex.browser.lite.presentation.update

import android.app.Activity
import android.app.NotificationManager
import android.view.View
import com.caltarex.browser.lite.MainWindowRule
import com.caltarex.browser.lite.ProgramStart
import com.caltarex.browser.lite.R
import com.caltarex.browser.lite.presentation.main.MainActivity
import com.caltarex.common.APP_UPDATE_REQUEST_CODE
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton
import com.google.android.play.core.appupdate.LocalAppUpdates
import com.google.android.play.core.install.model.AppUpdateType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AvailableUpdateFromTheStartTest {

    @get:Rule
    val window = MainWindowRule()

    /**
     * The cast fails the test if the launch does not end on AvailableUpdateActivity.
     */
    private fun startOnTheUpdateScreen() = ProgramStart.launch(until = AvailableUpdateActivity::class.java) as AvailableUpdateActivity

    @Test
    fun anAcceptedUpdateIsDownloadedAndTheNextStartsOfferToInstallItOrGoOn() {
        val application = RuntimeEnvironment.getApplication()
        val play = LocalAppUpdates.of(application)
        // The preferences must later hold this version code, 119400.
        play.setUpdateAvailable(119400, AppUpdateType.FLEXIBLE)

        val main = window.start()
        assertTrue(window.idleUntil { play.isConfirmationDialogVisible })
        play.userAcceptsUpdate()
        // The accepted dialog's result is delivered to the activity by hand, under the app's
        // update request code.
        shadowOf(main).callOnActivityResult(APP_UPDATE_REQUEST_CODE, Activity.RESULT_OK, null)
        play.downloadStarts()
        play.downloadCompletes()

        val preferences = AlohaBrowserPreferencesSingleton.get()
        assertTrue(window.idleUntil { preferences.isAppUpdateAvailable })
        assertEquals(119400, preferences.availableAppUpdateVersionCode)
        assertNotNull(shadowOf(application.getSystemService(NotificationManager::class.java)).getNotification(700))
        main.finish()

        startOnTheUpdateScreen().findViewById<View>(R.id.skipUpdateButton).performClick()
        assertTrue(window.idleUntil { shadowOf(application).peekNextStartedActivity() != null })
        assertEquals(MainActivity::class.java.name, shadowOf(application).nextStartedActivity.component!!.className)
        assertEquals(application.getString(R.string.app_update_postponed_toast), ShadowToast.getTextOfLatestToast())

        startOnTheUpdateScreen().findViewById<View>(R.id.installUpdateButton).performClick()
        assertTrue(play.isInstallSplashScreenVisible)
        play.installCompletes()
        window.start()
        assertFalse(preferences.isAppUpdateAvailable)
    }
}
