/*
 * Turns bottom bar events into calls on LiteBrowserUi, its browserUiCallback, TabsManager and the
 * navigation controller. Back and forward hand the navigation to the callback and refresh the
 * address bar 200 ms later on the UI thread. The bookmarks, history and settings buttons log an
 * event through bottomBarEventsLogger before they navigate. Several events, such as menu clicks
 * and bar expand or collapse, have empty handlers.
 */
package com.caltarex.browser.lite.presentation.browser

import com.caltarex.bottombarbase.BottomBarMenuListener
import com.caltarex.bottombarbase.util.BottomBarEventsLogger
import com.caltarex.browser.lite.R
import com.caltarex.browser.lite.presentation.tabs.TabsManager
import com.caltarex.common.extensions.safeNavigate
import com.caltarex.common.settings.PrivacySettings
import com.caltarex.common.settings.uimode.UiMode
import com.caltarex.common.settings.uimode.UiModeSettings
import com.caltarex.common.utils.runOnUiThreadDelayed

class BottomBarMenuListenerImpl(
    val liteBrowserUi: LiteBrowserUi,
    private val uiModeSettings: UiModeSettings,
    private val tabsManager: TabsManager,
    private val bottomBarEventsLogger: BottomBarEventsLogger,
    private val privacySettings: PrivacySettings
) : BottomBarMenuListener {

    override fun onMenuClicked() {

    }

    override fun canGoForward(): Boolean {
        return liteBrowserUi.browserUiCallback.canGoForward()
    }

    override fun canGoBackwardOrShowSpeedDial(): Boolean {
        return liteBrowserUi.browserUiCallback.canGoBackwardOrShowSpeedDial()
    }

    override fun onBackClicked() {
        liteBrowserUi.browserUiCallback.onBottomBackward()
        // The address bar text is re-read 200 ms after onBottomBackward returns, not in the same
        // call.
        runOnUiThreadDelayed(200L) {
            liteBrowserUi.addressBar.invalidateText()
        }
    }

    override fun onForwardClicked() {
        liteBrowserUi.browserUiCallback.onBottomForward()
        runOnUiThreadDelayed(200L) {
            // If there is no current tab, isShareable falls back to false and the share and
            // bookmark buttons are disabled.
            liteBrowserUi.setSharingAndBookmarksButtonEnabled(tabsManager.currentTab?.isShareable ?: false)
            liteBrowserUi.addressBar.invalidateText()
        }
    }

    /**
     * toggleNightMode returns the new mode. Only UiMode.NIGHT is logged as "on"; any other mode is
     * logged as "off". Brightness is then invalidated and the mode is returned to the caller.
     */
    override fun onToggleBrightnessClicked(): UiMode {
        val mode = uiModeSettings.toggleNightMode()
        bottomBarEventsLogger.sendBrowserNightModeEvent("state", if (mode == UiMode.NIGHT) "on" else "off")
        liteBrowserUi.browserUiCallback.invalidateBrightnessLevel()

        return mode
    }

    override fun onBookmarksClicked() {
        bottomBarEventsLogger.sendBookmarksButtonPressEvent()
        liteBrowserUi.getNavController().safeNavigate(R.id.action_browserFragment_to_bookmarksFragment)
    }

    override fun onHistoriesClicked() {
        bottomBarEventsLogger.sendHistoryButtonPressEvent()
        liteBrowserUi.getNavController().safeNavigate(R.id.action_browserFragment_to_historiesFragment)
    }

    override fun onSettingsClicked() {
        bottomBarEventsLogger.sendSettingsButtonPressEvent()
        liteBrowserUi.getNavController().safeNavigate(R.id.action_global_settingsFragment)
    }

    override fun onHomeClicked() {
        // Pressing Home while the speed dial is already displayed toggles its scroll to news.
        // Otherwise it opens the speed dial, passing false.
        if (liteBrowserUi.speedDial.isDisplayed) {
            liteBrowserUi.speedDial.toggleScrollToNews()
        } else {
           liteBrowserUi.showSpeedDialEnterAddress(false)
        }
    }

    override fun onShareClicked() {
        liteBrowserUi.browserUiCallback.onBottomShare()
    }

    override fun onAddToBookmarksClicked() {
        liteBrowserUi.browserUiCallback.onBottomAddToBookmarks()
    }

    override fun onTabClickedClicked() {
        liteBrowserUi.browserUiCallback.onTabsClicked()
    }

    override fun onExitClicked() {
        liteBrowserUi.browserUiCallback.finishApplication(true)
    }

    override fun onMenuItemClicked() {
        val bottomNavigation = liteBrowserUi.bottomNavigation

        // Focus moves to the bottom navigation before the speed dial's search engines are hidden.
        bottomNavigation.requestFocus()

        liteBrowserUi.speedDial.hideSearchEngines()
    }


    override fun onDownloadClickedClicked() {
        // A new tab, incognito when privacy settings say so, is created only when the speed dial
        // is not already showing. The speed dial is shown either way, this time with the default
        // argument rather than the false passed by onHomeClicked.
        if (!liteBrowserUi.isSpeedDialShown) {
            tabsManager.newCreateTab(privacySettings.isIncognito)
        }
        liteBrowserUi.showSpeedDialEnterAddress()
    }

    override fun onBottomBarExpanded() {

    }

    override fun onBottomBarCollapsed() {

    }
}
