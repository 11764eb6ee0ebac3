/*
 * getNewTab builds a live tab: initializeInternal creates an InternalAlohaTab and a configured
 * WebView, and wires in an AndroidContentClient. The client is then pointed at the finished
 * AlohaTab. frozenTab instead wraps a FrozenTab built from saved fields; it derives the security
 * level from the URL and caches any screenshot. Both paths go through newTab, so every AlohaTab
 * gets the same shared services.
 */
package com.caltarex.browser.lite.bromium.internal

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.webkit.URLUtil
import android.webkit.WebSettings
import com.caltarex.basetabsmanager.TabsScreenshotManager
import com.caltarex.browser.lite.bromium.implementations.AlohaTab
import com.caltarex.browser.lite.bromium.implementations.AlohaWebView
import com.caltarex.browser.lite.bromium.implementations.FrozenTab
import com.caltarex.browser.lite.bromium.implementations.InternalAlohaTab
import com.caltarex.browser.lite.domain.webview.RequestPrepareManager
import com.caltarex.browser.lite.services.UserAgentType
import com.caltarex.browser.lite.utils.BitmapUtils
import com.caltarex.common.browser.cookies.CookieManagerWorker
import com.caltarex.common.isSpeedDialUrl
import com.caltarex.common.managers.SecureState
import com.caltarex.common.managers.SecureStateManager
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.utils.URLHelpers
import com.caltarex.di.LocalizedApplicationContextProvider
import com.caltarex.di.StringProvider
import com.caltarex.privacysetttings.service.HttpsRouter
import com.caltarex.speeddial.screenshot.SpeedDialScreenshotManager
import com.ioc.Lazy

/**
 * Builds tabs over Android's WebView: live tabs with a WebView and its client, and frozen tabs that
 * hold only a snapshot until initialized. context must be set (TabFactory.initializeContext) before
 * a live tab is built. The cookie worker and https router are taken on first use, as both open the
 * database.
 */
class AlohaTabFactory(
    private val preferences: AlohaBrowserPreferences,
    private val requestPrepareManager: RequestPrepareManager,
    private val stringProvider: StringProvider,
    private val contextProvider: LocalizedApplicationContextProvider,
    private val speedDialScreenshotManager: SpeedDialScreenshotManager,
    private val tabsScreenshotManager: TabsScreenshotManager,
    private val urlHelpers: URLHelpers,
    private val secureStateManager: SecureStateManager,
    private val cookieManagerWorker: Lazy<CookieManagerWorker>,
    private val httpsRouter: Lazy<HttpsRouter>
) : TabFactory {

    /**
     * Building a live tab before this is set throws UninitializedPropertyAccessException.
     */
    @SuppressLint("StaticFieldLeak")
    lateinit var context: Context

    override fun getNewTab(id: Int, isPrivate: Boolean, isCanvas: Boolean, placementIndex: Int): AlohaTab {
        val internal = initializeInternal(isPrivate)
        val tab = newTab(id, placementIndex, isPrivate, internal)
        // The client can only get the tab after the tab has been built around the engine that
        // holds that client.
        internal.client?.setTab(tab)
        return tab
    }

    override fun frozenTab(
        id: Int,
        isPrivate: Boolean,
        title: String,
        url: String,
        webState: Bundle,
        screenshot: ByteArray?,
        themeColor: Int,
        userAgentType: UserAgentType,
        placementIndex: Int
    ): AlohaTab {
        val securityLevel = when {
            isSpeedDialUrl(url) || url.isEmpty() -> SecureState.NONE
            URLUtil.isHttpsUrl(url) -> SecureState.SECURE
            else -> SecureState.HTTP_SHOW_WARNING
        }.ordinal
        // Null and empty screenshots are skipped. A non-empty one is written to tabs_cache as
        // image_<id>.jpg, so tabs with the same id share that file name.
        if (screenshot != null && screenshot.isNotEmpty()) {
            BitmapUtils.putByteArrayInCache(contextProvider.context(), "tabs_cache", "image_$id.jpg", screenshot)
        }
        // No WebView or client is created for a frozen tab.
        val frozen = FrozenTab(id, title, url, webState, isPrivate, securityLevel, themeColor, userAgentType)
        return newTab(id, placementIndex, isPrivate, frozen)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initializeInternal(isPrivate: Boolean): InternalAlohaTab {
        val internal = InternalAlohaTab(isPrivate, preferences, requestPrepareManager)
        // This is the one step that reads context.
        val webView = AlohaWebView.create(context)
        internal.alohaWebView = webView
        internal.settings = webView.settings.apply {
            // JavaScript and DOM storage are on for every tab, private or not.
            javaScriptEnabled = true
            domStorageEnabled = true
            setSupportZoom(true)
            builtInZoomControls = true
            // Pinch zoom is kept, but the on-screen zoom buttons are hidden.
            displayZoomControls = false
            // Together with loadWithOverviewMode, pages lay out at their declared width and are
            // zoomed out to fit the screen.
            useWideViewPort = true
            loadWithOverviewMode = true
            // With multiple windows supported and JavaScript allowed to open windows, new-window
            // requests go to the chrome client instead of loading in place.
            setSupportMultipleWindows(true)
            javaScriptCanOpenWindowsAutomatically = true
            // Private tabs skip the HTTP cache, keep no web database and get no geolocation.
            if (isPrivate) {
                cacheMode = WebSettings.LOAD_NO_CACHE
                databaseEnabled = false
                setGeolocationEnabled(false)
            }
        }
        // One client object serves as the WebViewClient, download listener and hit-test listener,
        // and supplies the chrome client.
        val client = AndroidContentClient(context, secureStateManager, cookieManagerWorker, httpsRouter, stringProvider)
        webView.webViewClient = client
        webView.webChromeClient = client.chromeClient
        webView.setDownloadListener(client)
        webView.webViewHitTestDataListener = client
        // The client is stored on the internal tab so that getNewTab can hand it the finished tab.
        internal.client = client
        return internal
    }

    /**
     * The parameter is typed as AlohaNativeTab so that both InternalAlohaTab and FrozenTab can be
     * passed.
     */
    private fun newTab(id: Int, placementIndex: Int, isPrivate: Boolean, internal: com.caltarex.browser.lite.bromium.implementations.AlohaNativeTab) =
        AlohaTab(
            id,
            placementIndex,
            isPrivate,
            internal,
            stringProvider,
            contextProvider,
            speedDialScreenshotManager,
            tabsScreenshotManager,
            urlHelpers
        )
}
