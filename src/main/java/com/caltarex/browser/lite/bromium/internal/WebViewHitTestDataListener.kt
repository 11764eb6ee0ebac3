package com.caltarex.browser.lite.bromium.internal

import com.caltarex.browser.lite.data.HitTestData

/**
 * Receives what a long press on a WebView hit.
 */
interface WebViewHitTestDataListener {
    fun onHitTestData(hitTestData: HitTestData)
}
