package com.caltarex.browser.lite.bromium.internal

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.webkit.WebView
import com.caltarex.browser.lite.data.HitTestData
import com.caltarex.browser.lite.data.HitTestDataType
import java.lang.ref.WeakReference

/**
 * Answers requestFocusNodeHref: builds the hit test data of the pressed node from the message and
 * the WebView's hit test result, and hands it to the view's listener when it holds anything.
 */
class AlohaBaseWebViewHandler(private val webView: WeakReference<AlohaBaseWebView>) : Handler(Looper.getMainLooper()) {

    override fun handleMessage(msg: Message) {
        val view = webView.get() ?: return
        val href = msg.data.getString("url")
        val title = msg.data.getString("title")
        val src = msg.data.getString("src")
        val dataType = when (view.hitTestResult.type) {
            WebView.HitTestResult.IMAGE_TYPE -> HitTestDataType.IMAGE_TYPE
            WebView.HitTestResult.SRC_ANCHOR_TYPE -> HitTestDataType.SRC_LINK_TYPE
            WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE -> HitTestDataType.SRC_IMAGE_LINK_TYPE
            else -> HitTestDataType.UNKNOWN_TYPE
        }
        val imgSrc = src ?: if (dataType == HitTestDataType.IMAGE_TYPE) view.hitTestResult.extra else null
        val data = HitTestData(href, imgSrc, null, title, dataType = dataType)
        if (data.isValidData()) {
            view.webViewHitTestDataListener?.onHitTestData(data)
        }
    }
}
