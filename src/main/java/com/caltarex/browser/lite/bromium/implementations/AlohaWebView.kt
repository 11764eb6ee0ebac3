/*
 * Web view subclass whose create() factory installs a DetectWebViewScrollTouchListener. Building
 * it with the constructor skips that listener, and AlohaTab.disableScrollEvents() can replace it
 * later.
 */
package com.caltarex.browser.lite.bromium.implementations

import android.annotation.SuppressLint
import android.content.Context
import com.caltarex.browser.lite.bromium.internal.AlohaBaseWebView
import com.caltarex.browser.lite.presentation.webview.DetectWebViewScrollTouchListener

@SuppressLint("ViewConstructor")
class AlohaWebView(context: Context) : AlohaBaseWebView(context) {

    companion object {
        fun create(context: Context): AlohaWebView {
            return AlohaWebView(context).apply {
                setOnTouchListener(DetectWebViewScrollTouchListener(context))
            }
        }
    }
}
