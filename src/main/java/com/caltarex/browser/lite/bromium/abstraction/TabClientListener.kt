/*
 * Base class for a tab's content client to call back into for page, navigation, download, file
 * chooser, full-screen video and popup events. Subclasses such as TabProgressListener override
 * only the events they handle.
 */
package com.caltarex.browser.lite.bromium.abstraction

import android.os.Message
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import com.caltarex.browser.lite.data.HitTestData

/**
 * Receives a tab's page events from its content client; every callback does nothing unless
 * overridden.
 */
open class TabClientListener {
    open fun closeCurrentTab() {}
    open fun load(url: String?) {}
    open fun openFileChooser(filePathCallback: ValueCallback<Array<String>>, acceptTypes: String) {}
    open fun onPageLoaded(url: String) {}
    open fun onPageLoadStarted(url: String) {}
    /**
     * The progress value is passed on as given; TabProgressListener treats 100 as finished.
     */
    open fun onProgressChanged(progress: Int) {}
    open fun openNewBackgroundTab(url: String) {}
    open fun openNewForegroundTab(url: String) {}
    open fun onHitTestData(hitTestData: HitTestData) {}
    open fun onPageError() {}
    /**
     * The title defaults to null, so this can be called with no argument.
     */
    open fun onTitleReceived(title: String? = null) {}
    open fun onAlohaUrl(path: String?) {}
    open fun openNewInCurrentTab(url: String) {}
    open fun download(url: String) {}
    open fun onShowVideoView(view: View, videoControl: WebChromeClient.CustomViewCallback?) {}
    open fun onHideCustomView() {}
    open fun onCloseWindow() {}
    open fun openPopupTab(resultMsg: Message?) {}
}
