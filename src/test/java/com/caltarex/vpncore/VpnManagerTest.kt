package com.caltarex.vpncore

import android.app.Activity
import android.content.Intent
import android.net.VpnService
import android.os.Looper
import com.caltarex.common.SharedPreferencesProviderImplSingleton
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton
import com.caltarex.common.utils.PreferencesSingleton
import com.caltarex.common.utils.getFullErrorString
import com.caltarex.vpnclient.VpnClientState
import com.caltarex.vpnclient.VpnLogServiceSingleton
import com.caltarex.vpncore.util.preferences.VpnPreferencesSingleton
import com.pelnerio.vpn.service.MunityVpnService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun turningOnAsksForThePermissionThenStartsTheServiceOnTheSelectedServer() {
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.PREPARE"))
        VpnPreferencesSingleton.get().selectedVpnConfig = "fastest_server:vpn.example"

        toggle()

        assertEquals(142, shadowOf(activity).nextStartedActivityForResult.requestCode)
        assertEquals(listOf(VpnClientState.DISABLED, VpnClientState.CONNECTING), states)
        assertEquals(true, vpnManager.isConnecting())

        vpnManager.onActivityResult(142, Activity.RESULT_OK)

        val service = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(MunityVpnService::class.java.name, service.component!!.className)
        assertEquals("vpn.example", service.getStringExtra("Hosts"))
        assertEquals(443, service.getIntExtra("Ports", 0))
    }

    @Test
    fun anUnpaidUsersPremiumServerIsSwappedForTheFreeDefault() {
        ShadowVpnService.setPrepareResult(null)
        VpnPreferencesSingleton.get().selectedVpnConfig = "fastest_premium_server:premium.vpn.example"

        toggle()

        assertEquals("fastest_server", vpnManager.getSelectedVpnConfigServer())
        assertEquals("vpn.example", shadowOf(RuntimeEnvironment.getApplication()).nextStartedService.getStringExtra("Hosts"))
    }

    @Test
    fun refusingThePermissionReportsTheVpnDisabled() {
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.PREPARE"))

        toggle()
        vpnManager.onActivityResult(142, Activity.RESULT_CANCELED)

        assertEquals(listOf(VpnClientState.DISABLED, VpnClientState.CONNECTING, VpnClientState.DISABLED), states)
    }

    @Test
    fun aServerThatCannotBeReachedEndsInTheErrorTextAfterTheReserveAddressFailsToo() {
        ShadowVpnService.setPrepareResult(null)
        VpnPreferencesSingleton.get().selectedVpnConfig = "fastest_server:vpn.example"
        val errorTexts = mutableListOf<String>()
        vpnManager.showVpnErrorDialogObservable.subscribe { errorTexts.add(it.getFullErrorString(activity)) }

        toggle()
        val hosts = mutableListOf<String>()
        val deadline = System.currentTimeMillis() + 10_000
        while (errorTexts.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedService?.let {
                hosts.add(it.getStringExtra("Hosts")!!)
                Robolectric.buildService(MunityVpnService::class.java, it).create().startCommand(0, 1)
            }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }

        assertEquals(listOf("vpn.example", "vpn2.example"), hosts)
        assertTrue(errorTexts.single(), errorTexts.single().startsWith(activity.getString(com.caltarex.common.R.string.dialog_content_vpn_server_unavailable) + "\n\n"))
    }
}
