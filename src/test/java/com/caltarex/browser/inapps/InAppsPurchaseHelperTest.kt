package com.caltarex.browser.inapps

import android.app.Activity
import com.caltarex.browser.inapps.data.InAppBundle
import com.caltarex.browser.lite.di.provideApplicationContextProvider
import com.caltarex.browser.lite.di.provideBillingAvailabilityChecker
import com.caltarex.browser.lite.di.provideBuildConfigInfoProvider
import com.caltarex.browser.lite.di.providePremiumInfoProvider
import com.caltarex.browser.lite.presentation.vpn.LiteVpnPreferences
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton
import com.caltarex.common.utils.PreferencesSingleton
import com.caltarex.common.utils.billing.alohaNoAdsProduct1
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InAppsPurchaseHelperTest {

    @Test
    fun withBillingUnpaidAPurchaseReportsUnpaidAndAdsStayOn() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertTrue(provideBillingAvailabilityChecker(provideApplicationContextProvider(), provideBuildConfigInfoProvider()).isBillingAvailable())
        val helper = InAppsPurchaseHelperSingleton.get()
        val results = helper.purchaseResultObservable.test()

        helper.startInAppPurchase(activity, alohaNoAdsProduct1, InAppBundle(alohaNoAdsProduct1, 1))

        results.assertValue(false)
        val premiumInfo = providePremiumInfoProvider(LiteVpnPreferences(PreferencesSingleton.get()), AlohaBrowserPreferencesSingleton.get())
        assertFalse(premiumInfo.isAdsDisabled)
        InAppsPurchaseHelperSingleton.onCleared()
    }
}
