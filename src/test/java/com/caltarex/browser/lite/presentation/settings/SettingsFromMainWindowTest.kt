package com.caltarex.browser.lite.presentation.settings

import android.view.View
import com.caltarex.browser.lite.MainWindowRule
import com.caltarex.browser.lite.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsFromMainWindowTest {

    @get:Rule
    val window = MainWindowRule()

    @Test
    fun theMenuOpensSettingsWhichLeadsToPrivacyAndBackReturnsToTheBrowser() {
        val activity = window.start()
        val destination = { activity.navController.currentDestination?.id }

        assertTrue(window.openSettings(activity))
        activity.findViewById<View>(R.id.privacy).performClick()
        assertTrue(window.idleUntil { destination() == R.id.privacySettingsFragment })

        activity.onBackPressed()
        window.idleUntil { destination() == R.id.settingsFragment }
        activity.onBackPressed()
        window.idleUntil { destination() == R.id.browserFragment }
        assertEquals(R.id.browserFragment, destination())
    }
}
