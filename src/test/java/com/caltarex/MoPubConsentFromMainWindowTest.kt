/*
 * Starts the main window under Robolectric and checks the MoPub personal-info consent twice. Right
 * after start the consent must reach explicit yes. After opening privacy settings and tapping the
 * personalized-ads item, it must become explicit no while the screen stays on privacy settings.
 * The consent is read through a lambda each time, with a safe call, because the manager can be
 * null when it is read.
 */
package com.caltarex

import android.view.View
import com.caltarex.browser.lite.MainWindowRule
import com.caltarex.browser.lite.R
import com.mopub.common.MoPub
import com.mopub.common.privacy.ConsentStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MoPubConsentFromMainWindowTest {

    @get:Rule
    val window = MainWindowRule()

    @Test
    fun theStartSetsTheConsentOfThePersonalizedAdsSettingAndSwitchingItOffRevokesIt() {
        val activity = window.start()
        val consent = { MoPub.getPersonalInformationManager()?.personalInfoConsentStatus }
        // The result of idleUntil is asserted, so a condition that never comes true fails the
        // test.
        assertTrue(window.idleUntil { consent() == ConsentStatus.EXPLICIT_YES })

        val destination = { activity.navController.currentDestination?.id }
        window.openSettings(activity)
        activity.findViewById<View>(R.id.privacy).performClick()
        window.idleUntil { destination() == R.id.privacySettingsFragment }
        activity.findViewById<View>(R.id.personalized_ads).performClick()

        assertTrue(window.idleUntil { consent() == ConsentStatus.EXPLICIT_NO })
        // Tapping the item must not navigate away from the privacy screen.
        assertEquals(R.id.privacySettingsFragment, destination())
    }
}
