/*
 * Checks LiteVpnPreferences over the real SharedPreferences file "alohaBrowser" through
 * Preferences. The premium flag written through it must be stored under key isVpnPremiumUser, read
 * back by a new instance and reported exactly once to a listener registered on Preferences. The
 * one-day check must be false on a fresh install and within 23 hours of the last check, and true
 * 25 hours after it.
 */
package com.caltarex.browser.lite.presentation.vpn

import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import com.caltarex.common.SharedPreferencesProviderImpl
import com.caltarex.common.utils.Preferences
import com.caltarex.di.ApplicationContextProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LiteVpnPreferencesTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Preferences is built on the Robolectric application context through the context provider
     * interface.
     */
    private val preferences = Preferences(SharedPreferencesProviderImpl(object : ApplicationContextProvider {
        override fun context() = context
    }))

    @Test
    fun premiumFlagIsStoredInTheAppPreferencesAndHeardByListeners() {
        val heard = mutableListOf<String?>()
        preferences.addPrefsListener(SharedPreferences.OnSharedPreferenceChangeListener { _, key -> heard.add(key) })
        val vpnPreferences = LiteVpnPreferences(preferences)
        assertFalse(vpnPreferences.isVpnPremiumUser)

        vpnPreferences.isVpnPremiumUser = true
        // Idles the main looper so that any change notification posted to it has arrived before
        // the listener's list is checked.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(context.getSharedPreferences("alohaBrowser", Context.MODE_PRIVATE).getBoolean("isVpnPremiumUser", false))
        assertTrue(LiteVpnPreferences(preferences).isVpnPremiumUser)
        // The list holds only the one key, so writing the flag notifies once and no other key
        // changes.
        assertEquals(listOf("isVpnPremiumUser"), heard)
    }

    @Test
    fun aDayPassesOnlyAfterTwentyFourHoursSinceTheLastCheck() {
        val vpnPreferences = LiteVpnPreferences(preferences)
        assertFalse("a fresh install counts as just checked", vpnPreferences.isOneDayPassed)

        // 23 hours back is still within the day, and 25 hours back is past it.
        vpnPreferences.lastTimeCheckVpnPremiumUser = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(23)
        assertFalse(vpnPreferences.isOneDayPassed)

        vpnPreferences.lastTimeCheckVpnPremiumUser = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(25)
        assertTrue(vpnPreferences.isOneDayPassed)
    }
}
