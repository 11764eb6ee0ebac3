package com.caltarex.browser.lite.presentation.inapps

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.caltarex.browser.inapps.InAppsPurchaseHelperSingleton
import com.caltarex.browser.lite.R
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NoAdsInAppsFragmentTest {

    @Test
    fun showsTheThreeOffersAndAPurchaseAttemptStaysUnpaid() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = NoAdsInAppsFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        val buttons = listOf(R.id.product_button_1, R.id.product_button_2, R.id.product_button_3).map { fragment.requireView().findViewById<TextView>(it) }
        assertEquals(listOf("$0.99 – basic", "$2.99 – supporter", "$4.99 – you are lovely  "), buttons.map { it.text.toString() })

        val results = InAppsPurchaseHelperSingleton.get().purchaseResultObservable.test()
        buttons[0].performClick()
        results.assertValue(false)
        assertFalse(AlohaBrowserPreferencesSingleton.get().isNoAdsPurchased)
        assertTrue(fragment.isAdded)
        InAppsPurchaseHelperSingleton.onCleared()
    }
}
