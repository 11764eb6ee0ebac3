/*
 * Receives page and tab events from the browser engine listener and routes them. Navigation,
 * window, download, file and video requests pass straight to liteBrowserUi.browserUiCallback.
 * Load-state events update the address bar, the bars, the share and bookmark buttons, and the
 * speed dial. A visit can be written to history from onPageLoaded on an IO coroutine, or from
 * onTitleReceived. Each path checks and sets the tab's isHistorySaved flag under a lock on the
 * tab, so whichever path sets it first writes the entry and the other skips. Most UI-facing
 * callbacks assert through checkUiThread that they run on the UI thread.
 */
package com.caltarex.browser.lite.presentation.browser

import android.os.Message
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import com.caltarex.browser.lite.bromium.abstraction.TabClientListener
import com.caltarex.browser.lite.data.HitTestData
import com.caltarex.browser.lite.presentation.tabs.TabsManager
import com.caltarex.browser.lite.utils.checkUiThread
import com.caltarex.common.settings.PrivacySettings
import com.caltarex.common.utils.IO
import com.caltarex.history.CustomHistoryQuery
import com.caltarex.loggers.log
import com.ioc.Ioc
import javax.inject.Inject
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PhonePageViewDelegate(val liteBrowserUi: LiteBrowserUi) : TabClientListener() {

    @Inject
    lateinit var historyRepository: CustomHistoryQuery

    @Inject
    lateinit var tabsManager: TabsManager

    @Inject
    lateinit var privacySettings: PrivacySettings

    init {
        // Injection runs at construction, so the lateinit fields are filled before any callback
        // can read them.
        Ioc.inject(this)
    }

    /**
     * Nothing is updated when there is no current tab, and the title is passed on even when it is
     * null.
     */
    fun updateAddressBar(title: String?) {
        checkUiThread(this, "updateAddressBarWithCurrentTabInfo")
        if(tabsManager.currentTab != null) {
            liteBrowserUi.addressBar.updateWithTabInformation(title)
        }
    }

    override fun closeCurrentTab() {
        liteBrowserUi.browserUiCallback.onBottomBackward()
    }

    override fun load(url: String?) {
        liteBrowserUi.browserUiCallback.showInCurrentTab(url)
    }

    override fun openFileChooser(filePathCallback: ValueCallback<Array<String>>, acceptTypes: String) {
        liteBrowserUi.browserUiCallback.openFileChooser(filePathCallback, acceptTypes)
    }

    override fun onPageLoaded(url: String) {
        checkUiThread(this, "onPageLoaded")
        liteBrowserUi.onPageLoaded()

        // The tab is captured on the UI thread before launching, so the coroutine keeps working on
        // this tab even if the current tab changes meanwhile.
        val currentTab = tabsManager.currentTab
        if (currentTab != null) {
            GlobalScope.launch(IO) {
                // The tab is saved on every load, before the history check, so it is persisted
                // even when history was already recorded.
                tabsManager.saveTab(currentTab)
                // The lock makes the check-and-set atomic against the same test in
                // onTitleReceived, which runs on the UI thread.
                synchronized(currentTab) {
                    if (currentTab.isHistorySaved) {
                        return@launch
                    } else {
                        currentTab.isHistorySaved = true
                    }
                }
                val pageTitle = currentTab.saveTitle()
                val pageUrl = currentTab.saveUrl()
                val date = System.currentTimeMillis()
                val isPrivate = currentTab.isPrivate()
                historyRepository.addHistory(pageTitle, pageUrl, date, isPrivate)
            }
        }
    }

    override fun onPageLoadStarted(url: String) {
        checkUiThread(this, "onPageLoadStarted")

        liteBrowserUi.addressBar.onStartLoading()
        // The buttons stay disabled while loading, and onTitleReceived re-enables them only for a
        // shareable tab.
        liteBrowserUi.setSharingAndBookmarksButtonEnabled(false)

        liteBrowserUi.showMainBars()
        liteBrowserUi.onPageLoadStarted()
    }

    override fun onProgressChanged(progress: Int) {
        liteBrowserUi.onProgressChanged(progress)
    }

    override fun openNewBackgroundTab(url: String) {
        liteBrowserUi.browserUiCallback.openNewBackgroundTab(url)
    }

    override fun openNewForegroundTab(url: String) {
        liteBrowserUi.browserUiCallback.openNewForegroundTab(url)
    }

    override fun onHitTestData(hitTestData: HitTestData) {
        liteBrowserUi.browserUiCallback.onHitTestData(hitTestData)
    }

    override fun onPageError() {
        checkUiThread(this, "onPageError")

        liteBrowserUi.onPageError()
    }

    override fun onTitleReceived(title: String?) {
        checkUiThread(this, "onTitleReceived")
        updateAddressBar(title)

        //Add page to history if it is new.
        liteBrowserUi.bottomNavigation.updateNavigationButton()
        val currentTab = tabsManager.currentTab
        liteBrowserUi.setSharingAndBookmarksButtonEnabled(currentTab != null && currentTab.isShareable)
        val tab = tabsManager.currentTab
        // A title equal to the tab's url is not treated as a real title, so this path records
        // nothing and leaves it to onPageLoaded.
        if (tab != null && title != null && title != tab.url()) {
            synchronized(tab) {
                if (tab.isHistorySaved) {
                    // This returns from the whole callback, but only after the address bar and
                    // button updates above have already run.
                    return
                } else {
                    tab.isHistorySaved = true
                }
            }
            // Title and url are read on the UI thread, and only the repository write moves to IO.
            val tabTitle = tab.title()
            val url = tab.url()
            GlobalScope.launch(IO) {
                historyRepository.addHistory(tabTitle, url, System.currentTimeMillis(), tab.isPrivate())
            }
        }
    }

    override fun onAlohaUrl(path: String?) {
        checkUiThread(this, "onAlohaUrl")

        log("onAlohaUrl, path=$path", "HttpsRouter")
        if (path != null) {
            // Only the first segment picks a branch, so "speeddial/x" acts as "speeddial", and any
            // other first segment does nothing.
            val pathSegments = path.split("/")
            when(pathSegments.firstOrNull()) {
                "speeddial" -> {
                    val tab = tabsManager.currentTab
                    // A pending URL wins: it is loaded and then cleared so it fires once, and the
                    // speed dial is not shown.
                    if (tab != null && !tab.pendingUrl.isNullOrEmpty()) {
                        tab.load(tab.pendingUrl!!)
                        tab.pendingUrl = null
                        return
                    }
                    if (tab != null && tab.isSpeedDial) {
                        liteBrowserUi.speedDial.isWebPageState = false
                        // The speed dial is shown without animation, and only when it is not
                        // already visible.
                        if(liteBrowserUi.isSpeedDialShown.not()) {
                            liteBrowserUi.setSpeedDialVisibility(isVisible = true, animated = false)
                        }
                    }
                }
                "httpwarning" -> {
                    tabsManager.currentTab?.let { tab ->
                        tab.setHttpWarningState(true, httpWarningUrl = "aloha://$path")
                        liteBrowserUi.updateForTab(tab)
                    }
                }
            }
        }
    }

    override fun openNewInCurrentTab(url: String) {
        liteBrowserUi.browserUiCallback.openNewInCurrentTab(url)
    }

    override fun download(url: String) {
        liteBrowserUi.browserUiCallback.download(url)
    }

    override fun onShowVideoView(view: View, videoControl: WebChromeClient.CustomViewCallback?) {
        liteBrowserUi.browserUiCallback.onShowCustomView(view, videoControl)
    }

    override fun onHideCustomView() {
        liteBrowserUi.browserUiCallback.onHideCustomView()
    }

    override fun onCloseWindow() {
        liteBrowserUi.browserUiCallback.onCloseWindow()
    }

    override fun openPopupTab(resultMsg: Message?) {
        liteBrowserUi.browserUiCallback.openPopupTab(resultMsg)
    }

}
