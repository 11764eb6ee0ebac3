/*
 * Adapts one AlohaBaseWebView, its WebSettings and an optional content client to the tab
 * interfaces. It tracks a load state and a progress value that other code reports in through
 * setState and setProgress. Loads pass through the RequestPrepareManager, which normalizes the
 * URL, adjusts the settings for the current user agent type and supplies extra headers.
 * alohaWebView and settings are lateinit, so they must be assigned before any method reads them;
 * until then such calls throw instead of falling back to the null defaults. Teardown goes through
 * destroy, which unsubscribes, destroys the view and clears the client's links back to the tab.
 */
package com.caltarex.browser.lite.bromium.implementations

import android.os.Bundle
import android.webkit.WebSettings
import com.caltarex.browser.lite.bromium.abstraction.TabClientListener
import com.caltarex.browser.lite.bromium.display.FontSize
import com.caltarex.browser.lite.bromium.internal.AlohaBaseWebView
import com.caltarex.browser.lite.bromium.internal.AndroidContentClient
import com.caltarex.browser.lite.bromium.internal.BaseContentClient
import com.caltarex.browser.lite.domain.webview.RequestPrepareManager
import com.caltarex.browser.lite.services.UserAgentType
import com.caltarex.common.preferences.AlohaBrowserPreferences

class InternalAlohaTab(
    private val privateMode: Boolean,
    val preferences: AlohaBrowserPreferences,
    private val prepareManager: RequestPrepareManager
) : AwContentsProvider, AlohaNativeTab {

    lateinit var alohaWebView: AlohaBaseWebView

    lateinit var settings: WebSettings

    var client: BaseContentClient? = null

    var currentState: AlohaState = AlohaState.NOT_LOADED

    var currentProgress: Int = 0
    var agentType: UserAgentType = UserAgentType.ANDROID
    var isInitialized: Boolean = false
    val isPrivate: Boolean
        get() = privateMode

    override fun attachListener(listener: TabClientListener) {
        // Binding the property to a local lets the when smart-cast it. Only an
        // AndroidContentClient receives the listener; a null client or any other client type
        // ignores it.
        when (val client = client) {
            is AndroidContentClient -> client.setListener(listener)
        }
    }

    override fun clearCache(includeDiskFiles: Boolean) {
        webView()?.clearCache(includeDiskFiles)
    }

    override fun destroy() {
        unSubscribe()
        webView()?.destroy()
        // client is a mutable property, so it cannot be smart-cast and is cast explicitly. The
        // client's tab and listener are cleared before the reference itself is dropped.
        when (client) {
            is AndroidContentClient -> {
                (client as AndroidContentClient).setTab(null)
                (client as AndroidContentClient).setListener(null)
            }
        }
        client = null
    }

    override fun height(): Int = webView()?.height ?: 0
    override fun isFailed(): Boolean = currentState == AlohaState.FAILED

    override fun isLoaded(): Boolean = currentState == AlohaState.LOADED
    override fun isStarted(): Boolean = currentState == AlohaState.STARTED

    /**
     * The font size is applied and the state set to STARTED before the view loads, so state()
     * reports the load as under way. The listener gets onTitleReceived as soon as loadUrl is
     * issued.
     */
    override fun load(url: String) {
        updateFontSize()
        val tmpUrl = prepareManager.normalizeUrl(url, agentType)
        setState(AlohaState.STARTED)
        prepareManager.prepareForUrl(settings, agentType, url)
        webView()?.loadUrl(tmpUrl, prepareManager.additionalHeaders(tmpUrl))
        when (client) {
            is AndroidContentClient -> {
                (client as AndroidContentClient).listener?.onTitleReceived()
            }
        }
    }

    override fun networkAvailable(isAvailable: Boolean) {
        webView()?.setNetworkAvailable(isAvailable)
    }

    override fun onShouldOverrideUrlLoading(url: String) {
        prepareManager.prepareForUrl(settings, agentType, url)
    }

    override fun progress(): Int = currentProgress

    /**
     * WebView.reload takes no URL, so url only drives the settings preparation for the current
     * agent type.
     */
    override fun reload(url: String) {
        updateFontSize()
        setState(AlohaState.STARTED)
        prepareManager.prepareForUrl(settings, agentType, url)
        webView()?.reload()
    }

    override fun restoreWebState(bytes: Bundle) {
        webView()?.restoreState(bytes)
    }

    override fun securityLevelForWebContents(): Int {
        return webView()?.securityLevelForWebContents() ?: 0
    }

    override fun setProgress(progress: Int) {
        currentProgress = progress
    }

    override fun setStarted() {
        setState(AlohaState.STARTED)
    }

    override fun setState(state: AlohaState) {
        this.currentState = state
    }

    override fun setUserAgent(agentType: UserAgentType) {
        this.agentType = agentType
    }

    override fun state(): AlohaState = this.currentState

    override fun title(): String = webView()?.title ?: ""

    /**
     * Clearing the listener stops callbacks into the tab, and pausing the view halts its activity;
     * destroy relies on this step first.
     */
    override fun unSubscribe() {
        when (client) {
            is AndroidContentClient -> {
                (client as AndroidContentClient).setListener(null)
            }
        }
        webView()?.onPause()
    }

    override fun updateFontSize() {
        val fontSize = FontSize.getFontSize(preferences)
        settings.minimumFontSize = fontSize
    }

    override fun url(): String = webView()?.url ?: ""

    override fun userAgentType(): UserAgentType = this.agentType

    /**
     * Each call creates a fresh Bundle and fills it through WebView.saveState.
     */
    override fun webState(): Bundle = Bundle().also {
        webView()?.saveState(it)
    }

    override fun webView(): AlohaBaseWebView? = alohaWebView

    override fun width(): Int = webView()?.width ?: 0

    override fun themeColor(): Int = -1

}
