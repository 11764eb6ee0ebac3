/*
 * Sets up a lock icon with the shared settings and secure-state manager and counts how often the
 * site info is opened. A tap while the page is secure opens nothing, and a tap while the state is
 * plain HTTP with a warning opens it once. States reach the manager as the enum's ordinal.
 */
package com.caltarex.browser.addressbar.elements

import org.robolectric.RuntimeEnvironment
import com.caltarex.browser.addressbar.HttpSiteInfoClickListener
import com.caltarex.browser.lite.settings.SettingsSingleton
import com.caltarex.common.managers.SecureState
import com.caltarex.common.managers.SecureStateManagerImplementationSingleton
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LockIconViewTest {

    @Test
    fun tapOnTheIconOfAPlainHttpPageOpensTheSiteInfo() {
        var siteInfoOpened = 0
        val secureStateManager = SecureStateManagerImplementationSingleton.get()
        val lockIcon = LockIconView(RuntimeEnvironment.getApplication(), null)
        lockIcon.setupWith(SettingsSingleton.get(), SettingsSingleton.get(), secureStateManager, object : HttpSiteInfoClickListener {
            override fun onHttpSiteInfoClicked() { siteInfoOpened++ }
        })

        // The state is set before each tap, so each tap sees the state just given.
        secureStateManager.notifySecureStateChanged(SecureState.SECURE.ordinal)
        lockIcon.performClick()
        secureStateManager.notifySecureStateChanged(SecureState.HTTP_SHOW_WARNING.ordinal)
        lockIcon.performClick()

        // Only the tap in the HTTP state counted.
        assertEquals(1, siteInfoOpened)
    }
}
