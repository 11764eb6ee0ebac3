package com.caltarex.browser.lite.presentation.browser

import android.os.Message
import android.webkit.WebView
import com.caltarex.browser.lite.presentation.main.MainActivity
import com.caltarex.browser.lite.presentation.tabs.TabsManager
import com.caltarex.browser.lite.settings.Settings
import com.caltarex.extensions.visible

/**
 * Opens links in new, background and popup tabs and closes a popup back to its opener.
 */
class TabRouteManager(
    private val activity: MainActivity,
    private val ui: LiteBrowserUi,
    private val settings: Settings,
    private val tabsManager: TabsManager
) {

    fun onCloseWindow() {
        val tab = tabsManager.currentTab ?: return
        if (tab.isPopup) {
            tabsManager.removeCurrentTab()
            tabsManager.currentTab?.let { ui.updateForTab(it) }
        }
    }

    fun openNewBackgroundTab(url: String) {
        tabsManager.addLazyTab(url, settings.isIncognito, isSetAfterCurrentTab = true)
    }

    fun openNewForegroundTab(url: String) {
        tabsManager.newCreateTab(settings.isIncognito)
        activity.callbacks.showInCurrentTab(url)
    }

    fun openNewInCurrentTab(url: String) {
        activity.callbacks.showInCurrentTab(url)
    }

    /**
     * The new tab's WebView goes back to the page that asked for the window through the message's
     * transport.
     */
    fun openPopupTab(resultMsg: Message?) {
        val tab = tabsManager.newCreateTab(settings.isIncognito)
        tab.isPopup = true
        // The new tab is a frozen speed-dial tab; the popup needs its live WebView
        tab.initialize()
        tab.attachListener(ui.foregroundTabListener)
        val webView = tab.webView() ?: return
        (resultMsg?.obj as? WebView.WebViewTransport)?.webView = webView
        resultMsg?.sendToTarget()
        ui.setSpeedDialVisibility(false, animated = false)
        ui.webPageContainer.visible()
        ui.browserFrame.addView(webView)
    }
}
