/*
 * Tests the VPN manager's toggle with Robolectric's VpnService shadow, where the prepare result
 * decides whether the user must be asked. Each test resumes the shared manager with a new activity
 * and records every state it emits. After each test the manager is destroyed and it and its
 * preference singletons are cleared, so the next test's get calls build new instances.
 */
package com.caltarex.vpncore

import android.app.Activity
import android.content.Intent
import android.net.VpnService
import android.os.Looper
import com.caltarex.common.SharedPreferencesProviderImplSingleton
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton
import com.caltarex.common.utils.PreferencesSingleton
import com.caltarex.vpnclient.VpnClientState
import com.caltarex.vpnclient.VpnLogServiceSingleton
import com.caltarex.vpncore.util.preferences.VpnPreferencesSingleton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class VpnManagerTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val vpnManager = VpnManagerSingleton.get().also { it.onActivityResumed(activity) }
    /**
     * Subscribing before any toggle lets the recorded list include the DISABLED that comes before
     * CONNECTING in the refusal test.
     */
    private val states = mutableListOf<VpnClientState>().also { vpnManager.vpnStatusObservable.subscribe(it::add) }

    @After
    fun clearSingletons() {
        vpnManager.destroy()
        VpnManagerSingleton.onCleared()
        VpnLogServiceSingleton.onCleared()
        VpnPreferencesSingleton.onCleared()
        AlohaBrowserPreferencesSingleton.onCleared()
        PreferencesSingleton.onCleared()
        SharedPreferencesProviderImplSingleton.onCleared()
    }

    private fun toggle() {
        vpnManager.toggleVpn("settings")
        // Idling the main looper runs the work that toggle posted, so the assertions see its
        // effects.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun anUnpaidUsersPremiumServerIsSwappedForTheFreeDefault() {
        // A null prepare result means the VPN permission is already granted, so the toggle can
        // start the service directly.
        ShadowVpnService.setPrepareResult(null)
        // Selected as "fastest_premium_server" with host "premium.vpn.example". The test expects
        // "fastest_server" as the selection and "vpn.example" as the started service's Hosts
        // extra.
        VpnPreferencesSingleton.get().selectedVpnConfig = "fastest_premium_server:premium.vpn.example"

        toggle()

        assertEquals("fastest_server", vpnManager.getSelectedVpnConfigServer())
        // nextStartedService is the intent that the toggle's start of the VPN service left with
        // the shadow application.
        assertEquals("vpn.example", shadowOf(RuntimeEnvironment.getApplication()).nextStartedService.getStringExtra("Hosts"))
    }

    @Test
    fun refusingThePermissionReportsTheVpnDisabled() {
        // A non-null intent means the system must ask the user first, so the toggle waits for
        // onActivityResult.
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.PREPARE"))

        toggle()
        // RESULT_CANCELED stands for the user refusing that dialog, which should return the state
        // to DISABLED.
        vpnManager.onActivityResult(142, Activity.RESULT_CANCELED)

        assertEquals(listOf(VpnClientState.DISABLED, VpnClientState.CONNECTING, VpnClientState.DISABLED), states)
    }
}
