/*
 * Builds the bottom bar by hand under Robolectric and records, in order, every call it makes to
 * its menu listener and to the host context's favourites-edit listener. Clicking back, then menu,
 * then history must give exactly the asserted sequence. Each click logs onMenuItemClicked first
 * and onFavoritesEditStateChange after the button's own callback. Opening the menu adds
 * onBottomBarExpanded before onMenuClicked, and choosing history adds onBottomBarCollapsed at the
 * very end.
 */
package com.caltarex.bottombarlite

import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.View
import org.robolectric.RuntimeEnvironment
import com.caltarex.bottombarbase.BottomBarMenuListener
import com.caltarex.browser.lite.settings.SettingsSingleton
import com.caltarex.di.FavoritesEditStateListener
import com.caltarex.di.SettingsViewPrefs
import com.caltarex.di.TabSpeedDialChecker
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BottomBarViewTest {

    @Test
    fun buttonsCallTheListenerAndTheMenuOpensAndClosesTheSubMenu() {
        val calls = mutableListOf<String>()
        // The dynamic proxy logs each listener method by name.
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(BottomBarMenuListener::class.java)) { _, method, _ ->
            calls.add(method.name)
            // A proxy must not return null for a method returning primitive boolean, so those
            // methods get true and all others get null.
            if (method.returnType == Boolean::class.javaPrimitiveType) true else null
        } as BottomBarMenuListener
        // The host activity stands behind the bar's context and hears every click
        val host = object : ContextThemeWrapper(RuntimeEnvironment.getApplication(), android.R.style.Theme_DeviceDefault), FavoritesEditStateListener {
            // Logs to the same list as the proxy, so the order across both listeners is checked.
            override fun onFavoritesEditStateChange() { calls.add("onFavoritesEditStateChange") }
        }
        // The same settings object fills two roles in the setup below.
        val settings = SettingsSingleton.get()
        val bottomBar = BottomBarView(host, null)
        // As LayoutInflater does when the bar comes from the browser screen's layout
        BottomBarView::class.java.getDeclaredMethod("onFinishInflate").apply { isAccessible = true }.invoke(bottomBar)
        // The current tab is not the speed dial, no feature indicators show, and every feature
        // counts as already consumed.
        bottomBar.setupViewDependencies(listener, settings, settings, object : TabSpeedDialChecker {
            override fun isSpeedDial() = false
        }, object : SettingsViewPrefs {
            override fun isNeedToShowNewFeatureMenuIndicator() = false
            override fun isNeedToShowOnSettingsMenuItem() = false
            override fun isFeatureConsumed(featureName: String) = true
            override fun notifyFeatureConsumed(featureName: String) = Unit
            override fun notifyMainMenuIndicatorClicked() = Unit
        })
        // Idling for two seconds lets the work posted during setup run before the first click.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)

        bottomBar.findViewById<View>(R.id.back).performClick()
        // The looper idles after back but not between menu and history, so history is tapped right
        // after the menu opens.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        bottomBar.findViewById<View>(R.id.menu).performClick()
        bottomBar.findViewById<View>(R.id.history).performClick()

        assertEquals(listOf(
            "onMenuItemClicked", "onBackClicked", "onFavoritesEditStateChange",
            "onMenuItemClicked", "onBottomBarExpanded", "onMenuClicked", "onFavoritesEditStateChange",
            "onMenuItemClicked", "onHistoriesClicked", "onFavoritesEditStateChange", "onBottomBarCollapsed"
        ), calls)
    }
}
