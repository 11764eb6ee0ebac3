/*
 * Serves the main window in two ways: it answers and writes bookmark queries through
 * BookmarksRepository, and it puts a tab on screen in the current private or normal mode. Bookmark
 * work runs on the IO dispatcher. showOrCreateCurrentTab adds views directly, so it belongs on the
 * main thread. The chosen tab is initialized if frozen, hooked to the UI's foreground listener,
 * loaded and placed in the browser frame, and then the page container is shown.
 */
package com.caltarex.browser.lite.presentation.main

import android.view.ViewGroup
import androidx.lifecycle.ViewModel
import com.caltarex.bookmarks.BookmarkEntity
import com.caltarex.bookmarks.BookmarksRepository
import com.caltarex.browser.lite.bromium.implementations.AlohaTab
import com.caltarex.browser.lite.bromium.implementations.FrozenTab
import com.caltarex.browser.lite.integrations.AppsFlyerIntegration
import com.caltarex.browser.lite.presentation.base.view.BaseFrameView
import com.caltarex.browser.lite.presentation.browser.LiteBrowserUi
import com.caltarex.browser.lite.presentation.tabs.TabsManager
import com.caltarex.browser.lite.settings.Settings
import com.caltarex.common.isSpeedDialUrl
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.service.country.GetCountryService
import com.caltarex.common.utils.IO
import com.caltarex.extensions.visible
import com.caltarex.speeddial.favorites.FavoriteRepository
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The main window's bookmark writes and the showing of the current tab.
 */
class MainActivityViewModel(
    private val activity: MainActivity,
    private val ui: LiteBrowserUi,
    private val favoriteRepository: FavoriteRepository,
    private val bookmarksRepository: BookmarksRepository,
    private val countryService: GetCountryService,
    private val settings: Settings,
    private val tabsManager: TabsManager,
    private val appsFlyerIntegration: AppsFlyerIntegration,
    private val preferences: AlohaBrowserPreferences
) : ViewModel() {

    /**
     * Suspends while the folder count is read on IO. Any count of one or more gives true.
     */
    suspend fun isAnyBookmarkFolderExists(): Boolean = withContext(IO) { bookmarksRepository.countByIsfolderTrue() > 0 }

    /**
     * Saved at the root, after the last root entry.
     */
    fun addToBookmark(title: String, url: String) {
        // Fire and forget in GlobalScope: the caller gets no result, and the write is not
        // cancelled when this view model is cleared.
        GlobalScope.launch(IO) {
            // With root entries at indexes 1, 2 and 5, the top index is 5 and the new entry gets
            // 6. An empty root gives 0, so the first entry gets 1.
            val last = bookmarksRepository.findOneByParentIsNullOrderByPlacementindexDesc()?.placementIndex ?: 0
            bookmarksRepository.save(BookmarkEntity(title, url, createdAt = System.currentTimeMillis(), placementIndex = last + 1))
        }
    }

    /**
     * A tab of the other mode, or none, gives way to a new tab of the current mode; a frozen tab is
     * brought to life before it loads.
     */
    fun showOrCreateCurrentTab(tab: AlohaTab?, webPageContainer: ViewGroup, browserFrame: BaseFrameView, url: String?) {
        // Example: with incognito on and a normal tab passed in, a new private tab is made for
        // url. A private tab passed in while incognito is on is reused as is.
        val currentTab = if (tab == null || tab.isPrivate() != settings.isIncognito) {
            tabsManager.newCreateTab(settings.isIncognito, url)
        } else {
            tab
        }
        if (currentTab.internal is FrozenTab) {
            currentTab.initialize()
        }
        currentTab.attachListener(ui.foregroundTabListener)
        if (!url.isNullOrEmpty()) {
            currentTab.load(url)
        }
        // A tab without a WebView adds nothing to the frame, but the container below is still made
        // visible.
        currentTab.webView()?.let { browserFrame.addView(it) }
        webPageContainer.visible()
        // The speed dial is hidden only for a page that is not the speed dial. For the speed dial,
        // its current visibility is left as it is.
        if (!isSpeedDialUrl(url)) {
            ui.setSpeedDialVisibility(false)
        }
    }
}
