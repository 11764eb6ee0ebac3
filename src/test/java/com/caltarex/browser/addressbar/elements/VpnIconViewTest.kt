/*
 * Drives a VPN icon through connecting, connected and disconnected, idling the main looper for a
 * second after the last two calls. While connecting, the icon is disabled and its light layer
 * shows. Once connected, it is enabled, the light and main layers are gone, and the connected
 * layer is at full horizontal scale. After disconnecting, isConnected is false and the main layer
 * is visible again.
 */
package com.caltarex.browser.addressbar.elements

import android.os.Looper
import android.view.View
import com.caltarex.browser.addressbar.R
import com.caltarex.browser.lite.presentation.vpn.LitePremiumInfoProvider
import com.caltarex.browser.lite.presentation.vpn.LiteVpnPreferences
import com.caltarex.browser.lite.settings.SettingsSingleton
import com.caltarex.common.VpnStatusProvider
import com.caltarex.common.loggers.CrashlyticsLoggerSingleton
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class VpnIconViewTest {

    @Test
    fun iconBlinksWhileConnectingThenShowsConnectedAndBackOnDisconnect() {
        val preferences = AlohaBrowserPreferencesSingleton.get()
        val vpnIcon = VpnIconView(RuntimeEnvironment.getApplication())
        // The status provider always reports not connected.
        vpnIcon.setupWith(SettingsSingleton.get(), object : VpnStatusProvider { override val isConnected = false },
            CrashlyticsLoggerSingleton.get(), preferences, LitePremiumInfoProvider(LiteVpnPreferences(preferences.sharedPreferences), preferences))
        val light = vpnIcon.findViewById<View>(R.id.light_icon)
        val main = vpnIcon.findViewById<View>(R.id.main_icon)

        vpnIcon.startConnection()
        // Values are compared as lists, so one assert shows every mismatch together.
        assertEquals(listOf(false, View.VISIBLE), listOf(vpnIcon.isEnabled, light.visibility))

        vpnIcon.connected()
        // Idling lets the icon's delayed work finish before its layers are read.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertEquals(listOf(true, View.GONE, View.GONE, 1f), listOf(vpnIcon.isEnabled, light.visibility, main.visibility,
            vpnIcon.findViewById<View>(R.id.connected_icon).scaleX))

        vpnIcon.disconnected()
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        // The main layer must return after disconnect.
        assertEquals(listOf(false, View.VISIBLE), listOf(vpnIcon.isConnected(), main.visibility))
    }
}
