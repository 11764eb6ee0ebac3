package com.caltarex.browser.inapps.viewmodel

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.caltarex.browser.inapps.InAppsPurchaseHelperSingleton
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton
import com.caltarex.common.utils.billing.alohaInApps
import com.caltarex.di.ApplicationContextProviderSingleton
import com.caltarex.loggers.AmplitudeLoggerSingleton
import com.caltarex.loggers.implmentation.NoAdsPurchaseScreenLogger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BillingViewModelTest {
    private val helper by lazy { InAppsPurchaseHelperSingleton.get() }
    private val billingViewModel by lazy {
        BillingViewModel(
            ApplicationContextProviderSingleton.get(), helper, AlohaBrowserPreferencesSingleton.get(),
            NoAdsPurchaseScreenLogger(AmplitudeLoggerSingleton.get())
        )
    }

    @After
    fun tearDown() = InAppsPurchaseHelperSingleton.onCleared()

    @Test
    fun offersTheThreeProductsAndAPurchaseAttemptStaysUnpaid() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val loaded = billingViewModel.bundlesObservable.test()
        shadowOf(Looper.getMainLooper()).idle()
        val offers = loaded.values().single()
        assertEquals(alohaInApps, offers.map { it.second.sku })
        assertEquals(listOf(1, 2, 3), offers.map { it.first.descriptionId })

        val purchased = billingViewModel.successfulPurchaseObservable.test()
        val results = helper.purchaseResultObservable.test()
        helper.startInAppPurchase(activity, offers[2].second.sku, offers[2].first)

        results.assertValue(false)
        purchased.assertNoValues()
        assertFalse(AlohaBrowserPreferencesSingleton.get().isNoAdsPurchased)
    }

    @Test
    fun restoringWithNothingOwnedSaysSoAndLeavesAdsOn() {
        val toasts = billingViewModel.restorePurchasesResultToastObservable.test()
        billingViewModel.onRestorePurchasesClicked()
        toasts.assertValue(RestorePurchasesResult.NOTHING_TO_RESTORE)
        assertFalse(AlohaBrowserPreferencesSingleton.get().isNoAdsPurchased)
    }
}
