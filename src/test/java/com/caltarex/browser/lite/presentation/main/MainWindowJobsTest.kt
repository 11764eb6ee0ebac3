/*
 * Runs the main window under Robolectric through everyday browsing jobs: searching, history
 * navigation, stop and reload, tabs, private tabs, copying links, exiting, load errors and intent:
 * links. Clicks on the bottom bar go through a helper that first moves the looper clock one second
 * on. WebView behaviour is checked through the shadow's counters and its recorded web view client
 * and chrome client, which the tests also call directly to report page events. The tabs screen is
 * reached through the bottom bar, and its cards are read from a RecyclerView that the test lays
 * out by hand.
 */
package com.caltarex.browser.lite.presentation.main

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import androidx.recyclerview.widget.RecyclerView
import com.caltarex.browser.lite.MainWindowRule
import com.caltarex.browser.lite.R
import com.caltarex.browser.lite.currentWebView
import com.caltarex.browser.lite.lastLoadedUrl
import com.caltarex.browser.lite.data.HitTestData
import com.caltarex.browser.lite.settings.SettingsSingleton
import com.caltarex.browser.lite.tabs.TabsFragment
import com.caltarex.browser.lite.tabs.TabsViewPager
import com.caltarex.browser.lite.typeInSpeedDialBar
import com.caltarex.suggestions.search_engine.SearchEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainWindowJobsTest {

    @get:Rule
    val window = MainWindowRule()

    /** Lets the clock run on, past the bottom bar's one-second guard against repeated clicks. */
    private fun pause(seconds: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Each click waits one second of looper time first, so consecutive clicks are never inside the
     * guard window.
     */
    private fun MainActivity.click(id: Int) {
        pause()
        findViewById<View>(id).performClick()
    }

    private fun MainActivity.tabsScreen(): TabsFragment {
        click(R.id.tabs_button)
        // Inside a MainActivity extension a plain window would mean the activity's Window, so the
        // label reaches the test's rule; the ignored idle lets the tabs screen open.
        this@MainWindowJobsTest.window.idleUntil { false }
        return supportFragmentManager.findFragmentById(R.id.navigationController)!!
            .childFragmentManager.fragments.first { it is TabsFragment } as TabsFragment
    }

    /**
     * Returns the card view at an adapter position on the pager's current page, which is 0 for
     * normal tabs and 1 for private ones.
     */
    private fun TabsFragment.card(position: Int): View {
        val pager = requireView().findViewById<TabsViewPager>(R.id.pager)
        // The pager's current page is expected to hold the tab list as its first child.
        val list = (pager.getChildAt(pager.currentItem) as ViewGroup).getChildAt(0) as RecyclerView
        // The list is measured and laid out at 1080x1920 by hand, so that view holders are
        // created; without a layout, findViewHolderForAdapterPosition finds none.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun aSearchTypedInTheAddressBarLoadsTheCurrentSearchEnginesResults() {
        val activity = window.startOnTheSpeedDial()
        // Google must be the default search engine before the search is typed.
        assertEquals(SearchEngine.GOOGLE, activity.searchSettings.searchEngine)

        activity.typeInSpeedDialBar("kotlin coroutines")

        assertTrue(window.idleUntil { activity.lastLoadedUrl() != null })
        // Google searches go through the custom search engine that the remote config allows.
        assertTrue(activity.lastLoadedUrl()!!.startsWith("https://cse.google.com/cse?q=kotlin+coroutines&"))
    }

    @Test
    fun theBottomBarGoesBackAndForwardInTheTabsHistory() {
        val activity = window.startOnTheSpeedDial()
        // Two pages are opened, so the tab has one entry to go back to and, after that, one to go
        // forward to.
        window.openPage(activity, "https://example.org/one")
        window.openPage(activity, "https://example.org/two")
        val webView = activity.currentWebView()!!

        activity.click(R.id.back)
        // The shadow counts goBack calls, and its history moves back, so originalUrl now reads the
        // first page.
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertEquals("https://example.org/one", webView.originalUrl)
        // Reports a title for the page reached by going back before the forward click.
        shadowOf(webView).webChromeClient.onReceivedTitle(webView, "One")

        activity.click(R.id.forward)
        assertEquals(1, shadowOf(webView).goForwardInvocations)
        assertEquals("https://example.org/two", webView.originalUrl)
    }

    @Test
    fun theAddressBarStopsALoadingPageAndReloadsALoadedOne() {
        val activity = window.startOnTheSpeedDial()
        // finished = false leaves the page still loading, so the clear icon acts as stop.
        window.openPage(activity, "https://example.org/", finished = false)
        val clearIcon = activity.liteBrowserUi.addressBar.findViewById<View>(R.id.clear_icon)

        clearIcon.performClick()
        // Stopping a load leaves the tab counted as loaded.
        assertTrue(activity.tabsManager.currentTab!!.isLoaded())

        val webView = activity.currentWebView()!!
        // Once the page has finished, the same icon reloads instead; the shadow counts that as one
        // reload.
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://example.org/")
        clearIcon.performClick()
        assertEquals(1, shadowOf(webView).reloadInvocations)
    }

    @Test
    fun theTabsScreenOpensANewTabSwitchesToAnotherAndClosesOne() {
        val activity = window.startOnTheSpeedDial()
        window.openPage(activity, "https://example.org/")
        val pageTab = activity.tabsManager.currentTab!!

        activity.tabsScreen().requireView().findViewById<View>(R.id.create_new_tab).performClick()
        window.idleUntil { false }
        // The new tab joins the normal tabs and opens on the speed dial.
        assertEquals(2, activity.tabsManager.getTabs(false).size)
        assertTrue(activity.liteBrowserUi.isSpeedDialShown)

        // The screen lists the newest tab first: the page's tab is the second card.
        activity.tabsScreen().card(1).performClick()
        window.idleUntil { false }
        assertEquals(pageTab, activity.tabsManager.currentTab)
        assertFalse(activity.liteBrowserUi.isSpeedDialShown)

        // The tab switched to moves to the top: the new tab's card is now the second.
        activity.tabsScreen().card(1).findViewById<View>(R.id.tab_close).performClick()
        window.idleUntil { false }
        // Closing the new tab's card leaves only the page's tab among the normal tabs.
        assertEquals(listOf(pageTab), activity.tabsManager.getTabs(false))
    }

    @Test
    fun aPrivateTabOpensOnThePrivatePageApartFromTheNormalTabs() {
        val activity = window.startOnTheSpeedDial()
        val normalTabs = activity.tabsManager.getTabs(false).toList()

        val tabs = activity.tabsScreen()
        // Page 1 of the tabs pager is the private page, so the new tab created there is private.
        tabs.requireView().findViewById<TabsViewPager>(R.id.pager).currentItem = 1
        tabs.requireView().findViewById<View>(R.id.create_new_tab).performClick()
        window.idleUntil { false }

        // The normal tab list must be exactly what it was before, in the same order.
        assertEquals(normalTabs, activity.tabsManager.getTabs(false))
        assertEquals(1, activity.tabsManager.getTabs(true).size)
        assertTrue(activity.tabsManager.currentTab!!.isPrivate())
        // Opening a private tab also turns on the global incognito setting.
        assertTrue(SettingsSingleton.get().isIncognito)
    }

    @Test
    fun theLinkMenusCopyPutsTheLinkOnTheClipboard() {
        val activity = window.startOnTheSpeedDial()

        activity.callbacks.onHitTestData(HitTestData("https://example.com/article", null, null, "Article"))
        window.idleUntil { false }
        // The last fragment is the link menu opened by the hit-test data, and actionCopy is its
        // copy entry.
        activity.supportFragmentManager.fragments.last().requireView().findViewById<View>(R.id.actionCopy).performClick()

        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("https://example.com/article", clipboard.primaryClip!!.getItemAt(0).text.toString())
        // Besides the clipboard, the copy is confirmed by a toast with the success string.
        assertEquals(activity.getString(R.string.action_copy_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backWithNowhereToGoAsksToPressOnceMoreAndThenExits() {
        val activity = window.startOnTheSpeedDial()
        // The press-twice window is measured on the clock, which starts near zero in the test.
        pause(3)

        // The first back with nowhere to go only shows the toast and keeps the activity running.
        activity.onBackPressed()
        assertEquals(activity.getString(R.string.toast_press_once_more_to_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)

        activity.onBackPressed()
        // The second press within the window finishes the activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aPageThatFailsToLoadLeavesTheTabFailedAndOffersReload() {
        val activity = window.startOnTheSpeedDial()
        window.openPage(activity, "https://unreachable.example/", finished = false)
        val webView = activity.currentWebView()!!

        // A host-lookup error on the main-frame request of the loading page marks the tab as
        // failed.
        shadowOf(webView).webViewClient.onReceivedError(webView, mainFrameRequest("https://unreachable.example/"), object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        })

        assertTrue(activity.tabsManager.currentTab!!.isFailed())
        // On a failed tab the clear icon reloads, counted once by the shadow.
        activity.liteBrowserUi.addressBar.findViewById<View>(R.id.clear_icon).performClick()
        assertEquals(1, shadowOf(webView).reloadInvocations)
    }

    @Test
    fun anIntentLinkOnAPageOpensOutsideAsABrowsableLinkWithoutTheComponentItNames() {
        val activity = window.startOnTheSpeedDial()
        window.openPage(activity, "https://example.org/")
        val webView = activity.currentWebView()!!

        // An intent: link carrying its own scheme and a component for another app.
        val link = "intent://scan/#Intent;scheme=zxing;component=com.example.other/.Inner;end"
        // true means the WebView does not load the link itself and the app handles it.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, mainFrameRequest(link)))

        val started = shadowOf(activity.application).nextStartedActivity
        assertEquals("zxing://scan/", started.dataString)
        assertNull(started.component)
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE))
    }

    /**
     * A main-frame GET request with no gesture, no redirect and no headers, used for both the
     * error callback and the URL override.
     */
    private fun mainFrameRequest(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
