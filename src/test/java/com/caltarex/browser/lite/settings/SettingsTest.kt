/*
 * Checks that assigning isIncognito notifies registered incognito listeners, while
 * setIncognitoQuietly changes the value without any notification.
 */
package com.caltarex.browser.lite.settings

import com.caltarex.common.settings.incognito.IncognitoModeListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @After
    fun clearSettings() = SettingsSingleton.onCleared()

    @Test
    fun switchingIncognitoNotifiesListenersButTheQuietSwitchDoesNot() {
        val settings = SettingsSingleton.get()
        val heard = mutableListOf<Boolean>()
        settings.addIncognitoModeListener(this, object : IncognitoModeListener {
            override fun onIncognitoModeChanged(isInIncognitoMode: Boolean) {
                heard += isInIncognitoMode
            }
        })

        settings.isIncognito = true
        settings.setIncognitoQuietly(false)

        // Only the true from the property assignment is heard. The quiet switch back to false adds
        // nothing, yet the next check shows that it did take effect.
        assertEquals(listOf(true), heard)
        assertTrue(!settings.isIncognito)
    }
}
