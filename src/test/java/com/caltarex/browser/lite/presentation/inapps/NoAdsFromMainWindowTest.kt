/*
 * Drives the main window under Robolectric along the two routes into the no-ads purchase screen
 * and along the one into the VPN cross-promotion. The first test goes from settings through the
 * remove-ads row and checks the three offer labels. It clicks the cheapest offer, then expects the
 * purchase helper's result stream to emit false and the no-ads preference to stay unset. It then
 * backs out twice to the browser and reaches the same screen from the feed's settings. The second
 * test registers a store activity for https links so the promo button's intent has somewhere to
 * go.
 */
package com.caltarex.browser.lite.presentation.inapps

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.caltarex.browser.inapps.InAppsPurchaseHelperSingleton
import com.caltarex.browser.lite.MainWindowRule
import com.caltarex.browser.lite.R
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NoAdsFromMainWindowTest {

    @get:Rule
    val window = MainWindowRule()

    /**
     * Flattens a view tree depth first, with each view listed before its children; a view that is
     * not a ViewGroup yields a list holding only itself. The feed header's settings button is
     * found this way, by its drawable, since it is not looked up by id here.
     */
    private fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    @Test
    fun theMenuAndTheFeedOpenTheNoAdsScreenWhoseOffersStayUnpaid() {
        val activity = window.start()
        // A lambda rather than a value, so each check reads the nav controller's destination at
        // the moment it runs.
        val destination = { activity.navController.currentDestination?.id }
        window.openSettings(activity)
        activity.findViewById<View>(R.id.remove_ads).performClick()
        assertTrue(window.idleUntil { destination() == R.id.noAdsInAppsFragment })

        val buttons = listOf(R.id.product_button_1, R.id.product_button_2, R.id.product_button_3).map { activity.findViewById<TextView>(it) }
        assertEquals(listOf("$0.99 – basic", "$2.99 – supporter", "$4.99 – you are lovely  "), buttons.map { it.text.toString() })
        // Subscribed before the click so the result the click produces is recorded;
        // assertValue(false) then requires exactly one emitted value, and that value false.
        val results = InAppsPurchaseHelperSingleton.get().purchaseResultObservable.test()
        buttons[0].performClick()
        results.assertValue(false)
        assertFalse(AlohaBrowserPreferencesSingleton.get().isNoAdsPurchased)
        assertEquals(R.id.noAdsInAppsFragment, destination())

        activity.onBackPressed()
        // These two waits are not asserted; the feed lookup that follows only works once the
        // browser destination is reached.
        window.idleUntil { destination() == R.id.settingsFragment }
        activity.onBackPressed()
        window.idleUntil { destination() == R.id.browserFragment }
        // the feed's header: its settings button, then the feed settings' hide-ads row
        activity.liteBrowserUi.speedDial.all().first { it is ImageView && it.drawable != null && shadowOf(it.drawable).createdFromResId == R.drawable.ic_news_settings }.performClick()
        window.idleUntil { destination() == R.id.newsSettingsFragment }
        activity.findViewById<View>(R.id.hide_ads).performClick()
        assertTrue(window.idleUntil { destination() == R.id.noAdsInAppsFragment })
    }

    @Test
    fun settingsLeadToTheVpnCrossPromoWhoseButtonOpensTheVpnAppInTheStore() {
        val activity = window.start()
        window.openSettings(activity)
        activity.findViewById<View>(R.id.vpn_cross_promo).performClick()
        assertTrue(window.idleUntil { activity.navController.currentDestination?.id == R.id.alohaVpnCrossPromoFragment })

        val store = ComponentName("com.android.vending", "Store")
        // Gives the package manager an activity with an ACTION_VIEW filter for the https scheme,
        // so the button's intent resolves to this component, which is then asserted.
        shadowOf(activity.packageManager).run { addActivityIfNotPresent(store); addIntentFilterForActivity(store, IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("https") }) }
        activity.findViewById<View>(R.id.vpnButton).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(store, opened.component)
        // The app is identified by the id query parameter of the opened link, not by its host or
        // path.
        assertEquals("com.caltarex.vpn", opened.data!!.getQueryParameter("id"))
    }
}
