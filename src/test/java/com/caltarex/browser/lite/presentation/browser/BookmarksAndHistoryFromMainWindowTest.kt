package com.caltarex.browser.lite.presentation.browser

import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.caltarex.bookmarks.BookmarkEntity
import com.caltarex.browser.lite.MainWindowRule
import com.caltarex.browser.lite.R
import com.caltarex.browser.lite.di.provideDethoBookmarksRepository
import com.caltarex.browser.lite.di.provideHistoryRepository
import com.caltarex.browser.lite.domain.db.RoomDataSourceSingleton
import com.caltarex.browser.lite.presentation.main.MainActivity
import com.caltarex.browser.lite.settings.SettingsSingleton
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BookmarksAndHistoryFromMainWindowTest {

    @get:Rule
    val window = MainWindowRule()

    /** The rule, where an activity receiver hides the name window. */
    private val program get() = window

    private val history get() = provideHistoryRepository(RoomDataSourceSingleton.get())
    private val bookmarks get() = provideDethoBookmarksRepository(RoomDataSourceSingleton.get())

    private fun MainActivity.currentWebView(): WebView? = tabsManager.currentTab?.webView()

    private fun startOnSpeedDial() = window.start().also { activity -> window.idleUntil { activity.tabsManager.currentTab != null } }

    /** Typed in the speed dial's bar, then answered as the engine would: started, titled, finished. */
    private fun MainActivity.visit(url: String, title: String) {
        if (!liteBrowserUi.isSpeedDialShown) onBackPressed()
        val editText = liteBrowserUi.speedDial.addressBar.findViewById<EditText>(R.id.edit_text)
        editText.requestFocus()
        editText.setText(url)
        editText.onEditorAction(EditorInfo.IME_ACTION_GO)
        program.idleUntil { currentWebView()?.let { shadowOf(it).lastLoadedUrl } == url }
        pageLoads(url, title)
    }

    private fun MainActivity.pageLoads(url: String, title: String) {
        val webView = currentWebView()!!
        shadowOf(webView).webViewClient.onPageStarted(webView, url, null)
        shadowOf(webView).webChromeClient.onReceivedTitle(webView, title)
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
    }

    private fun recorded(url: String) = runBlocking(Dispatchers.IO) { history.selectByUrl(url) }

    /** A button of the bottom bar, past its one-second guard against repeated clicks. */
    private fun MainActivity.clickBottomBar(id: Int) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        findViewById<View>(id).performClick()
    }

    private fun MainActivity.openedScreen(destination: Int): View {
        assertTrue(program.idleUntil { liteBrowserUi.getNavController().currentDestination?.id == destination })
        program.idleUntil { false }
        return supportFragmentManager.findFragmentById(R.id.navigationController)!!.childFragmentManager.fragments.last().requireView()
    }

    private fun RecyclerView.rowTitled(title: String) = (0 until childCount).map { getChildAt(it) }
        .firstOrNull { it.findViewById<TextView>(R.id.title)?.text?.toString() == title }

    @Test
    fun theCurrentPageBookmarkedFromTheBottomBarIsStored() {
        val activity = startOnSpeedDial()
        activity.visit("https://example.org/", "Example Domain")

        activity.clickBottomBar(R.id.add_to_bookmarks)
        assertTrue(window.idleUntil { ShadowDialog.getLatestDialog() is MaterialDialog })
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()

        assertTrue(window.idleUntil {
            runBlocking(Dispatchers.IO) { bookmarks.findTop30OrderByPlacementindexDescOffset(0) }.any { it.url == "https://example.org/" }
        })
    }

    @Test
    fun aBookmarkOpenedFromTheBottomBarsBookmarksScreenLoadsInTheCurrentTab() {
        runBlocking(Dispatchers.IO) { bookmarks.save(BookmarkEntity("Docs", "https://docs.example/", placementIndex = 100)) }
        val activity = startOnSpeedDial()
        val tab = activity.tabsManager.currentTab

        activity.clickBottomBar(R.id.bookmarks)
        val list = activity.openedScreen(R.id.bookmarksFragment).findViewById<RecyclerView>(R.id.bookmarks_list_view)
        assertTrue(window.idleUntil { list.rowTitled("Docs") != null })
        list.rowTitled("Docs")!!.performClick()

        assertTrue(window.idleUntil { activity.liteBrowserUi.getNavController().currentDestination?.id == R.id.browserFragment })
        assertTrue(tab === activity.tabsManager.currentTab)
        assertEquals("https://docs.example/", shadowOf(activity.currentWebView()).lastLoadedUrl)
    }

    @Test
    fun visitedPagesAreListedUnderTodayOnTheHistoryScreenAndAnEntryOpensInTheTab() {
        val activity = startOnSpeedDial()
        activity.visit("https://example.org/", "Example Domain")
        activity.visit("https://example.com/", "Example Com")
        window.idleUntil { recorded("https://example.com/").isNotEmpty() }

        activity.clickBottomBar(R.id.history)
        val list = activity.openedScreen(R.id.historiesFragment).findViewById<RecyclerView>(R.id.histories_list_view)
        assertTrue(window.idleUntil { list.childCount == 2 })
        val headers = list.getItemDecorationAt(0) as StickyRecyclerHeadersDecoration
        assertEquals(listOf("Today", "Today"), (0 until 2).map { (headers.getHeaderView(list, it) as TextView).text.toString() })
        list.getChildAt(1).performClick()

        assertTrue(window.idleUntil { activity.liteBrowserUi.getNavController().currentDestination?.id == R.id.browserFragment })
        assertEquals("https://example.org/", shadowOf(activity.currentWebView()).lastLoadedUrl)
    }

    @Test
    fun aPrivateTabsVisitLeavesNoHistory() {
        val activity = startOnSpeedDial()
        SettingsSingleton.get().setIncognito(true)
        activity.callbacks.openNewForegroundTab("https://private.example/")
        window.idleUntil { activity.currentWebView()?.let { shadowOf(it).lastLoadedUrl } != null }
        assertTrue(activity.tabsManager.currentTab!!.isPrivate())
        activity.pageLoads("https://private.example/", "Private")
        window.idleUntil { false }

        assertEquals(0, recorded("https://private.example/").size)
    }

    @Test
    fun aPageVisitedTwiceShowsInTheSpeedDialsFrequentlyVisited() {
        val activity = startOnSpeedDial()
        activity.visit("https://example.org/", "Example Domain")
        activity.visit("https://example.org/", "Example Domain")
        window.idleUntil { recorded("https://example.org/").firstOrNull()?.visitCount == 2 }

        activity.onBackPressed()
        val items = { activity.liteBrowserUi.speedDial.favoritesView.gridLayoutList.listAdapter.items }
        assertTrue(window.idleUntil { items().any { it.isFrequentlyVisited && it.url == "https://example.org/" } })
    }
}
