package com.caltarex.browser.lite.presentation.vpn

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.caltarex.common.SharedPreferencesProviderImplSingleton
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton
import com.caltarex.common.utils.PreferencesSingleton
import com.caltarex.rendererrecyclerview.SingleChoiceRendererRecyclerViewAdapter
import com.caltarex.stubs.ApiServer
import com.caltarex.vpn.R
import com.caltarex.vpn.settings.countrieslist.data.VpnCountry
import com.caltarex.vpnclient.VpnLogServiceSingleton
import com.caltarex.vpncore.VpnManagerSingleton
import com.caltarex.vpncore.repository.VpnServersRetriever
import com.caltarex.vpncore.util.preferences.VpnPreferencesSingleton
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class VpnLongTapBottomSheetFragmentTest {
    companion object {
        private val server = ApiServer()

        @BeforeClass @JvmStatic fun startServer() = server.start()

        @AfterClass @JvmStatic fun stopServer() = server.shutdown()
    }

    class HostActivity : AppCompatActivity(), VpnLongTapBottomSheetFragmentDelegate {
        var premiumServerClicks = 0
        override fun onPremiumVpnServerClicked() {
            premiumServerClicks++
        }
    }

    private val activity = Robolectric.buildActivity(HostActivity::class.java)
        .also { it.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light) }.setup().get()
    private val vpnManager = VpnManagerSingleton.get().also { it.onActivityResumed(activity); it.init() }
    private lateinit var sheet: VpnLongTapBottomSheetFragment

    @After
    fun clearSingletons() {
        vpnManager.destroy()
        VpnServersRetriever.clearCachedVpnServers()
        VpnManagerSingleton.onCleared()
        VpnLogServiceSingleton.onCleared()
        VpnPreferencesSingleton.onCleared()
        AlohaBrowserPreferencesSingleton.onCleared()
        PreferencesSingleton.onCleared()
        SharedPreferencesProviderImplSingleton.onCleared()
    }

    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
    }

    private fun settle() = repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

    private fun countryList(): RecyclerView {
        // The manager's start-up load rewrites the selection; the sheet opens after it, as in the app.
        idleUntil { VpnServersRetriever.cachedVpnServers.isNotEmpty() }
        settle()
        sheet = VpnLongTapBottomSheetFragment().also { it.show(activity.supportFragmentManager, "vpnLongTap") }
        idleUntil { (sheet.view?.findViewById<FrameLayout>(R.id.recycler_view)?.getChildAt(0) as RecyclerView?)?.adapter?.itemCount ?: 0 > 0 }
        return (sheet.requireView().findViewById<FrameLayout>(R.id.recycler_view).getChildAt(0) as RecyclerView)
            .apply { measure(0, 0); layout(0, 0, 1080, 1920) }
    }

    private fun RecyclerView.items() = (adapter as SingleChoiceRendererRecyclerViewAdapter).getAllItems()

    private fun RecyclerView.clickServer(code: String) {
        val position = items().indexOfFirst { it is VpnCountry && it.countryCode == code }
        findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.vpn_country_layout).performClick()
        settle()
    }

    private fun RecyclerView.selectedServers() = items().filterIsInstance<VpnCountry>().filter { it.isModelSelected }.map { it.countryCode }

    @Test
    fun choosingAFreeServerMovesTheSelectionClosesTheSheetAndConnectsThere() {
        ShadowVpnService.setPrepareResult(null)
        val list = countryList()
        assertEquals(listOf("fastest_server"), list.selectedServers())

        list.clickServer("us")

        assertEquals("us:us.vpn.example", VpnPreferencesSingleton.get().selectedVpnConfig)
        assertEquals(listOf("us"), list.selectedServers())
        assertFalse(sheet.isAdded)
        assertEquals("us.vpn.example", shadowOf(RuntimeEnvironment.getApplication()).nextStartedService.getStringExtra("Hosts"))
    }

    @Test
    fun aPremiumServerIsRefusedToAnUnpaidUserAndHandedToTheBuyScreen() {
        val list = countryList()

        list.clickServer("de")

        assertEquals(1, activity.premiumServerClicks)
        assertEquals("fastest_server:vpn.example", VpnPreferencesSingleton.get().selectedVpnConfig)
        assertEquals(listOf("fastest_server"), list.selectedServers())
        assertTrue(sheet.isAdded)
    }
}
