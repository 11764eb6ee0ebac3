/*
 * The contract the browser views use to reach the main activity, which exposes its implementation
 * as callbacks. It also extends the bookmark and history delegates, so one object serves those
 * screens as well. LiteBrowserUi, HitTestDataManager and HistoriesFragment all reach it through
 * the activity's callbacks.
 */
package com.caltarex.browser.lite.presentation.browser

import android.net.Uri
import android.os.Message
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import com.caltarex.bookmarks.BookmarksDelegate
import com.caltarex.browser.lite.data.HitTestData
import com.caltarex.history.HistoriesDelegate
import com.caltarex.news.data.News

/**
 * What the browser views ask of the main activity: tab routing, navigation, sharing, bookmarks,
 * downloads, fullscreen video and exit.
 */
interface BrowserUiCallback : BookmarksDelegate, HistoriesDelegate {
    fun canGoBackwardOrShowSpeedDial(): Boolean
    fun canGoForward(): Boolean
    fun closeCurrentTab()
    fun download(url: String)
    /**
     * Callers that omit isNeedShowDialog pass true.
     */
    fun finishApplication(immediately: Boolean, isNeedShowDialog: Boolean = true)
    fun invalidateBrightnessLevel()
    fun isInFullScreenVideo(): Boolean
    fun onBottomAddToBookmarks()
    fun onBottomBackward()
    fun onBottomForward()
    fun onBottomShare()
    fun onCloseWindow()
    fun onFileForUploadSelected(fileUri: Uri?)
    fun onHideCustomView()
    fun onHitTestData(hitTestData: HitTestData)
    fun onHttpSiteInfoClicked()
    fun onRemoveAdsClicked()
    fun onShowCustomView(view: View, videoControl: WebChromeClient.CustomViewCallback?)
    fun onSpeedDialSettingsClicked()
    fun onTabsClicked()
    fun openFileChooser(filePathCallback: ValueCallback<Array<String>>, acceptTypes: String)
    fun openNewBackgroundTab(url: String)
    /**
     * HitTestDataManager sets the incognito mode on the settings first and then calls this to open
     * a link in a new foreground tab.
     */
    fun openNewForegroundTab(url: String)
    fun openNewInCurrentTab(url: String)
    fun openPopupTab(resultMsg: Message?)
    /**
     * Takes a nullable url, unlike the other open methods; LiteBrowserUi sends a frozen
     * non-speed-dial tab's url here instead of attaching it.
     */
    fun showInCurrentTab(url: String?)
    fun showNewsContextMenu(newsItem: News)
    fun startNewsSettings(isFromSpeedDial: Boolean)
    fun tryHideCustomView(): Boolean
}
