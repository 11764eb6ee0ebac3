/*
 * Checks that a preferences listener, filtered through isPremiumRelatedPefsKey, reacts only to
 * premium-related keys. The VPN preferences are written through PreferencesSingleton, and the
 * listener on the browser preferences still hears them. Setting the default-browser flag is not
 * heard, the VPN premium flag is, and being a VPN premium user still leaves isAdsDisabled false.
 */
package com.caltarex.common.preferences

import android.content.SharedPreferences
import android.os.Looper
import com.caltarex.browser.lite.presentation.vpn.LitePremiumInfoProvider
import com.caltarex.browser.lite.presentation.vpn.LiteVpnPreferences
import com.caltarex.common.SharedPreferencesProviderImplSingleton
import com.caltarex.common.utils.PreferencesSingleton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AlohaBrowserPreferencesTest {

    @After
    fun clearSingletons() {
        AlohaBrowserPreferencesSingleton.onCleared()
        PreferencesSingleton.onCleared()
        SharedPreferencesProviderImplSingleton.onCleared()
    }

    @Test
    fun premiumListenersHearPurchaseAndVpnPremiumWritesButPurchasesStayUnpaid() {
        val preferences = AlohaBrowserPreferencesSingleton.get()
        val premiumInfoProvider = LitePremiumInfoProvider(LiteVpnPreferences(preferences.sharedPreferences), preferences)
        val heard = mutableListOf<String?>()
        // As HeaderView / TilesViewModel listen: only premium-related keys trigger a refresh
        preferences.addPrefsListener(SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (premiumInfoProvider.isPremiumRelatedPefsKey(key)) heard.add(key)
        })

        preferences.isDefaultBrowser = true
        LiteVpnPreferences(PreferencesSingleton.get()).isVpnPremiumUser = true
        // Shared preference change listeners are called on the main thread, so its looper is idled
        // before the recorded keys are checked.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("isVpnPremiumUser"), heard)
        assertEquals(true, AlohaBrowserPreferencesSingleton.get().isDefaultBrowser)
        // VPN premium alone does not turn ads off.
        assertFalse(premiumInfoProvider.isAdsDisabled())
    }

}
