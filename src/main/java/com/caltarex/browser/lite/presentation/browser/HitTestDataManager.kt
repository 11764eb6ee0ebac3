/*
 * Opens the context-menu bottom sheet for a valid hit test, passing itself as the sheet's
 * listener. Each menu choice becomes a call on the main activity's callbacks, the tabs manager or
 * the image viewer. The new-tab choices first change the shared settings' incognito mode, so the
 * choice affects more than the opened tab.
 */
package com.caltarex.browser.lite.presentation.browser

import com.caltarex.browser.lite.data.HitTestData
import com.caltarex.browser.lite.presentation.bottom_sheet_dialog.HitTestDataBottomSheetDialogFragment
import com.caltarex.browser.lite.presentation.bottom_sheet_dialog.WebViewBottomSheetDialogListener
import com.caltarex.browser.lite.presentation.main.MainActivity
import com.caltarex.browser.lite.presentation.tabs.TabsManager
import com.caltarex.browser.lite.settings.Settings
import com.caltarex.extensions.showAllowStateLoss

/**
 * Shows the context menu of a long-pressed link or image and carries out the chosen action.
 */
class HitTestDataManager(
    private val activity: MainActivity,
    ui: LiteBrowserUi,
    private val tabsManager: TabsManager,
    private val settings: Settings
) : WebViewBottomSheetDialogListener {

    fun onHitTestData(hitTestData: HitTestData) {
        // Data that fails isValidData opens no menu.
        if (hitTestData.isValidData()) {
            // Shown allowing state loss, so the sheet can still be committed after the activity
            // has saved its state.
            activity.supportFragmentManager.showAllowStateLoss(HitTestDataBottomSheetDialogFragment.newInstance(hitTestData, this))
        }
    }

    override fun onOpenInCurrentTab(url: String, isNewsLink: Boolean) {
        activity.callbacks.showInCurrentTab(url)
    }

    override fun onOpenInNewBackgroundTab(url: String) {
        // Adds a lazy tab in the current incognito mode, without changing that mode or leaving the
        // current tab.
        tabsManager.addLazyTab(url, settings.isIncognito)
    }

    override fun onOpenInNewTab(url: String) = openInMode(url, false)

    override fun onOpenInNewPrivateTab(url: String) = openInMode(url, true)

    private fun openInMode(url: String, isIncognito: Boolean) {
        // Must come first: the foreground tab opened next uses the mode just set.
        settings.setIncognito(isIncognito)
        activity.callbacks.openNewForegroundTab(url)
    }

    override fun onShowImage(url: String) {
        // Start index 0 of a one-element array, so the viewer opens on this image alone.
        activity.showImageViewer(0, arrayOf(url))
    }

    override fun tryToDownload(url: String) {
        activity.callbacks.download(url)
    }
}
