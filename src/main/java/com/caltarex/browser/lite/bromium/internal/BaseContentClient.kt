package com.caltarex.browser.lite.bromium.internal

import android.webkit.WebViewClient
import com.caltarex.browser.lite.bromium.implementations.AlohaTab

/**
 * WebViewClient of one tab's WebView that knows the tab it serves.
 */
abstract class BaseContentClient : WebViewClient() {

    protected var alohaTab: AlohaTab? = null

    open fun setTab(tab: AlohaTab?) {
        alohaTab = tab
    }
}
