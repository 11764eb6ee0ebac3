/*
 * Checks that, when the purchase helper owns nothing, asking the billing view model to restore
 * purchases emits the nothing-to-restore result and leaves the no-ads flag unset. The view model
 * is built lazily from the app's singletons on first use, and the helper singleton is cleared
 * after each test.
 */
package com.caltarex.browser.inapps.viewmodel

import com.caltarex.browser.inapps.InAppsPurchaseHelperSingleton
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton
import com.caltarex.di.ApplicationContextProviderSingleton
import com.caltarex.loggers.AmplitudeLoggerSingleton
import com.caltarex.loggers.implmentation.NoAdsPurchaseScreenLogger
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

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
    fun restoringWithNothingOwnedSaysSoAndLeavesAdsOn() {
        // test() subscribes an observer before the click, so the result that the click emits is
        // recorded.
        val toasts = billingViewModel.restorePurchasesResultToastObservable.test()
        billingViewModel.onRestorePurchasesClicked()
        toasts.assertValue(RestorePurchasesResult.NOTHING_TO_RESTORE)
        assertFalse(AlohaBrowserPreferencesSingleton.get().isNoAdsPurchased)
    }
}
