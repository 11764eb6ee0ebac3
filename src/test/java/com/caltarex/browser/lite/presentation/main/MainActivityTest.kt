/*
 * Starts the main window under Robolectric and checks what a user sees first and how pages, tabs
 * and links reach it. The tests cover the launcher's hand-off to the speed dial with seeded
 * favorites, typing an address that is then loaded and stored in history, and tabs restored on the
 * next start with private ones dropped. They also cover a link arriving in an outside VIEW intent,
 * the link menu's background-tab entry, and a popup request being given a tab with its own
 * WebView. Each test starts the window through the shared rule, then waits on the rule's idleUntil
 * for state that appears asynchronously.
 */
package com.caltarex.browser.lite.presentation.main

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.amplitude.api.Amplitude
import com.amplitude.api.AmplitudeClient
import com.amplitude.api.DeviceInfo
import com.caltarex.bottombarbase.view.PrimaryMenuButton
import com.caltarex.browser.lite.MainWindowRule
import com.caltarex.browser.lite.R
import com.caltarex.browser.lite.lastLoadedUrl
import com.caltarex.browser.lite.data.HitTestData
import com.caltarex.browser.lite.di.provideHistoryRepository
import com.caltarex.browser.lite.domain.db.RoomDataSourceSingleton
import com.caltarex.browser.lite.pageLoads
import com.caltarex.browser.lite.presentation.launcher.LauncherActivity
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton
import com.caltarex.browser.lite.settings.SettingsSingleton
import com.caltarex.browser.lite.typeInSpeedDialBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @get:Rule
    val window = MainWindowRule()

    @Test
    fun theLauncherHandsOffToTheMainWindowOnTheSpeedDialWithTheSeededFavorites() {
        val activity = window.start()

        // The current tab is set asynchronously after start, so the test waits for it before
        // reading it.
        assertTrue(window.idleUntil { activity.tabsManager.currentTab != null })
        assertTrue(activity.tabsManager.currentTab!!.isSpeedDial)
        assertTrue(activity.liteBrowserUi.isSpeedDialShown)
        // More than one favorite in the grid shows that the seeded list has been loaded into the
        // view.
        assertTrue(window.idleUntil { activity.liteBrowserUi.speedDial.favoritesView.gridLayoutList.getCurrentFavoriteItems().size > 1 })
        assertFalse(AlohaBrowserPreferencesSingleton.get().firstTimeRunApp)
        // the bottom bar's buttons show their images from the start, the sub-menu's too
        val bottomBar = activity.liteBrowserUi.bottomNavigation
        listOf(R.id.back, R.id.addNewTab, R.id.tabs_button, R.id.menu).forEach {
            assertNotNull(bottomBar.findViewById<PrimaryMenuButton>(it).imageView.drawable)
        }
        // Index 1 of compoundDrawablesRelative is the top drawable, so the history button's text
        // must carry its icon above the label.
        assertNotNull((bottomBar.findViewById<ViewGroup>(R.id.history).getChildAt(0) as TextView).compoundDrawablesRelative[1])
        // analytics stops listening for the location once its device info is made
        val deviceInfo = AmplitudeClient::class.java.getDeclaredField("deviceInfo").apply { isAccessible = true }
        assertTrue(window.idleUntil { (deviceInfo.get(Amplitude.getInstance()) as DeviceInfo?)?.isLocationListening == false })
    }

    @Test
    fun anAddressTypedOnTheSpeedDialLoadsInTheTabIsRecordedAndBackReturnsToTheSpeedDial() {
        val activity = window.startOnTheSpeedDial()

        activity.typeInSpeedDialBar("https://example.org/")
        assertTrue(window.idleUntil { activity.lastLoadedUrl() != null })
        assertEquals("https://example.org/", activity.lastLoadedUrl())
        assertFalse(activity.liteBrowserUi.isSpeedDialShown)
        activity.pageLoads("https://example.org/", "Example Domain")
        val history = provideHistoryRepository(RoomDataSourceSingleton.get())
        // The history lookup runs on Dispatchers.IO inside the wait and is repeated until the
        // visit has been stored.
        assertTrue(window.idleUntil { runBlocking(Dispatchers.IO) { history.selectByUrl("https://example.org/").isNotEmpty() } })

        activity.onBackPressed()
        // Back on a page opened from the speed dial returns to the speed dial rather than
        // finishing the activity.
        assertTrue(activity.liteBrowserUi.isSpeedDialShown)
    }

    @Test
    fun theTabsComeBackOnTheNextStartWithoutThePrivateOnesWhenTheyCloseOnExit() {
        var activity = window.startOnTheSpeedDial()
        activity.typeInSpeedDialBar("https://example.org/")
        window.idleUntil { activity.lastLoadedUrl() != null }
        activity.pageLoads("https://example.org/", "Example Domain")
        // Incognito is switched on before the private tab is created, and close-on-exit is set
        // before the window is finished, so the next start must leave that tab out.
        SettingsSingleton.get().setIncognito(true)
        activity.tabsManager.newCreateTab(true, "http://private.example/")
        AlohaBrowserPreferencesSingleton.get().shouldClosePrivateTabsOnExit = true
        // The result is ignored; the idle lets the new tab and the settings changes be handled
        // before the window finishes.
        window.idleUntil { false }
        activity.finish()

        activity = window.start()
        assertTrue(window.idleUntil { activity.tabsManager.getTabs().isNotEmpty() })
        // Only URLs starting with http are compared, so tabs without a web address are left out of
        // both checks.
        assertEquals(listOf("https://example.org/"), activity.tabsManager.getTabs(false).map { it.url() }.filter { it.startsWith("http") })
        assertEquals(0, activity.tabsManager.getTabs(true).count { it.url().startsWith("http") })
    }

    @Test
    fun aLinkOpenedFromOutsideLoadsInTheMainWindow() {
        // Targets the launcher by class name in the app's package, as a link sent from another app
        // would.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://example.net/news"))
            .setClassName("com.caltarex.browser.lite", LauncherActivity::class.java.name)
        val activity = window.start(intent)

        assertTrue(window.idleUntil { activity.lastLoadedUrl() != null })
        assertEquals("https://example.net/news", activity.lastLoadedUrl())
    }

    @Test
    fun aLongPressedLinkOpensInABackgroundTabFromTheContextMenu() {
        val activity = window.startOnTheSpeedDial()
        val tabs = activity.tabsManager.getTabs(false).size

        // Hands hit-test data for a link with a title to the activity callbacks; the link menu it
        // opens is taken as the last fragment.
        activity.callbacks.onHitTestData(HitTestData("https://example.com/article", null, null, "Article"))
        window.idleUntil { false }
        val sheet = activity.supportFragmentManager.fragments.last()
        sheet.requireView().findViewById<android.view.View>(R.id.actionNewBackgroundTab).performClick()

        // The background tab adds exactly one normal tab while the speed dial stays on screen.
        assertEquals(tabs + 1, activity.tabsManager.getTabs(false).size)
        assertTrue(activity.liteBrowserUi.isSpeedDialShown)
    }

    @Test
    fun aPageAskingForANewWindowGetsAPopupTabWithItsOwnWebView() {
        val activity = window.startOnTheSpeedDial()
        // WebViewTransport is an inner class of WebView, so a WebView instance is needed to build
        // it; the popup's own WebView is expected to be placed in it.
        val transport = WebView(activity).WebViewTransport()

        // The transport travels as the message's obj, as in a page's request for a new window.
        activity.callbacks.openPopupTab(Handler(Looper.getMainLooper()).obtainMessage(0, transport))

        val popup = activity.tabsManager.currentTab!!
        assertTrue(popup.isPopup)
        assertEquals(popup.webView(), transport.webView)
        assertFalse(activity.liteBrowserUi.isSpeedDialShown)
    }
}
